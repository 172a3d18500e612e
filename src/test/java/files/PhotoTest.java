package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static files.ComplaintTest.newestComplaint;
import static files.ComplaintTest.open;
import static files.ComplaintTest.register;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 5: the photo screens, with the stand-in FTP server that stubs/start.sh runs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Before
    public void onlyAnEarlierComplaint() throws Exception {
        new ComplaintTest().onlyAnEarlierComplaint();
    }

    static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    static Bitmap shown(Activity screen, android.widget.ImageView view, Intent result) {
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, result);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void photoIsSavedUploadedShownAndRegistered() throws Exception {
        ActivityController<comp_register> screen = open("F101");
        screen.get().btnupload.performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("F101_8", next.getStringExtra("sn"));

        cameratrial camera = Robolectric.buildActivity(cameratrial.class, next).setup().get();
        camera.button.performClick();
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        assertEquals("ImgF101_8.jpg", file.getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric's MediaStore reads no file: it makes a picture of the size hinted for the URI
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 64, 48);
        assertEquals(64, shown(camera, camera.imageView, null).getWidth());
        byte[] saved = Files.readAllBytes(file.toPath());
        assertArrayEquals(saved, Files.readAllBytes(new File("target/ftp", file.getName()).toPath()));
        camera.btnsave.performClick();
        assertTrue(camera.isFinishing());

        screen.pause().resume();
        assertEquals("चित्र दर्ज हो गया", ShadowToast.getTextOfLatestToast());
        register(screen.get());
        String[] row = newestComplaint();
        assertEquals("ImgF101_8.jpg", row[4]);
        assertEquals(Base64.encodeToString(saved, Base64.DEFAULT), row[5]);
    }

    @Test
    public void thumbnailScreenShowsTheCameraData() {
        picactivity camera = Robolectric.buildActivity(picactivity.class).setup().get();
        camera.button.performClick();
        Bitmap thumbnail = shown(camera, camera.imageView, new Intent().putExtra("data", picture(40, 30)));
        assertEquals(40, thumbnail.getWidth());
        assertTrue(camera.btnsave.isEnabled());
    }
}
