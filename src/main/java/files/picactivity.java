/*
 * Takes a complaint picture with the camera app and keeps it as Base64 text in a static field that
 * getValue returns after the screen closes. No output file is passed to the camera, so
 * onActivityResult encodes the small bitmap returned in the result's "data" extra at full JPEG
 * quality and shows it in the preview. The static field starts as an image name built from the
 * "sn" extra and is overwritten by the encoded text once a capture succeeds.
 */
package files;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class picactivity extends AppCompatActivity {
    Button button,btnsave;
    ImageView imageView;
    Intent intent;
    Uri file;
    CLib clib;
    private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString;
    private Uri mImageUri;
    /**
     * Holds a file name before capture and the encoded picture after it, so getValue returns one
     * or the other depending on timing.
     */
    private static String PicName;
    public static String getValue(){
        return PicName;

    }
    String sn;
    public static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picshoot);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        clib=new CLib(this);
        button = findViewById(R.id.button);
        imageView = findViewById(R.id.imageView);
        Log.i("picactivity","Loaded");
        EnableRuntimePermission();
        Intent t = getIntent();
        sn = t.getStringExtra("sn");
        button.setText("कृपया शिकायत की तस्वीर लें ");
        // Example: no extra gives Imgtest.jpg, while sn F12_42 gives ImgF12_42.jpg.
        if (sn == null) sn="test";
        PicName ="Img"+ sn +".jpg";

        btnsave = findViewById(R.id.btnsave);
        btnsave.setEnabled(false);


        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            Log.i("Pic Saving", "btn save on click on");
                            picactivity.this.finish();



            }
        });



        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Without EXTRA_OUTPUT the camera app returns only a thumbnail bitmap in the
                    // result intent.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Log.i("Picactivity","Intent ready");

                    startActivityForResult(intent, 7);
                } catch (Exception e) {
                    Log.i("Picactivity","  login error " + e.getMessage());
                }
            }
        });
    }

    String photo;
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.i("onactivityresult"," on now");
        // A cancelled capture or another request code leaves PicName and the buttons as they were.
        if (requestCode == 7 && resultCode == RESULT_OK) {
String temp=" in result. Pic Name- "  + PicName;
            Toast.makeText(this  ,temp , Toast.LENGTH_LONG).show();
            try {
                // A result without the data extra throws here; the catch only logs it, so the save
                // button stays disabled.
                photo = getEncodedString((Bitmap)intent.getExtras().get("data"));
                imageView.setImageBitmap( clib.StringToBitMap(photo));
                // From here on getValue returns the Base64 text instead of a file name.
                PicName=photo;
                button.setText("फिर से तस्वीर लें");
                btnsave.setEnabled(true);
                btnsave.setText("तस्वीर दर्ज करें");
            } catch (Exception e) {
                Log.i("pic String ", e.getMessage().toString());
            }
        }
    }

    /**
     * Asks for write and read storage access, then maps the name to Pictures/complaint/<fileName>,
     * creating the folder and returning null only if that fails.
     */
    private File getOutputMediaFile(String fileName) {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE))

        {

            ActivityCompat.requestPermissions(this, new String[]{

                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE

            }, RequestPermissionCode);
        }
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE))

        {

            ActivityCompat.requestPermissions(this, new String[]{

                    android.Manifest.permission.READ_EXTERNAL_STORAGE

            }, RequestPermissionCode);

        }
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "complaint");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * Asks for camera access unless a rationale is due; the answer arrives in
     * onRequestPermissionsResult.
     */
    public void EnableRuntimePermission() {

        if (!ActivityCompat.shouldShowRequestPermissionRationale(picactivity.this,

                android.Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(picactivity.this,new String[]{

                    android.Manifest.permission.CAMERA}, RequestPermissionCode);

        }

    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {



        switch (requestCode) {



            case RequestPermissionCode:



                // Only the first entry is checked; an interrupted request gives an empty array and
                // so the cancel message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {



                    Toast.makeText(picactivity.this,"Permission Granted, Now your application can access CAMERA.", Toast.LENGTH_LONG).show();

                } else {



                    Toast.makeText(picactivity.this,"Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show();

                }

                break;

        }

    }


/**
 * Base64 with URL-safe characters, no line breaks and no padding; for example, 4 image bytes
 * become 6 characters instead of the padded 8.
 */
private String getEncodedString(Bitmap bitmap){
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    byte[] image = stream.toByteArray();
    return Base64.encodeToString(image, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

        }

}
