#!/usr/bin/env bash
# Makes files.R and target/resources.ap_ (the resource apk that Robolectric loads) with Debian's
# aapt, from src/main/res and the resources of the AARs that copy-dependencies put in target/aars.
set -e
cd "$(dirname "$0")/../../target"
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes test-classes/com/android/tools
packages=() res=()
for a in aars/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  # Debian's aapt reads neither <id name=.../> nor android:lStar (newer than its framework-res)
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e 's#"android:lStar"/>#"android_lStar" format="float"/>#' {} +
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay --custom-package files --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
