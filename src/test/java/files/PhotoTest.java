/*
 * Follows a photo from the complaint screen to the database and the FTP folder target/ftp. The
 * upload button starts cameratrial with the name F101_8; the test fills the capture file with a
 * JPEG, recreates the screen and returns the result. Background tasks are held back to show the
 * upload waits for them, then the copy must match the file and the next registered row must carry
 * its name and Base64 text.
 */
package files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The photo screens, with the stand-in FTP server that stubs/start.sh runs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    @Before
    public void onlyAnEarlierComplaint() throws Exception {
        // Reuses the complaint reset, so only number 7 exists and AsyncTask work runs inline.
        new ComplaintTest().onlyAnEarlierComplaint();
    }

    static Bitmap picture(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    static Bitmap shown(Activity screen, android.widget.ImageView view, Intent result) {
        // Takes the pending capture request and answers it with RESULT_OK and the given data, as a
        // camera app would.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, result);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void photoIsSavedUploadedShownAndRegisteredWithItsComplaintOnly() throws Exception {
        ActivityController<comp_register> screen = open("F101");
        screen.get().btnupload.performClick();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        // The farmer code joined to 8, the number the next complaint gets.
        assertEquals("F101_8", next.getStringExtra("sn"));

        ActivityController<cameratrial> shooting = Robolectric.buildActivity(cameratrial.class, next).setup();
        cameratrial camera = shooting.get();
        camera.button.performClick();
        Intent capture = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        // The file is named Img plus that sn and .jpg.
        assertEquals("ImgF101_8.jpg", file.getName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Robolectric's MediaStore reads no file: it makes a picture of the size hinted for the URI
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 64, 48);
        // the system may destroy the screen while the camera app runs; the upload waits for a background thread
        camera = shooting.recreate().get();
        List<Runnable> background = new ArrayList<>();
        // Queueing instead of running lets the test see that nothing reaches the FTP folder until
        // the tasks run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        File uploaded = new File("target/ftp", file.getName());
        uploaded.delete();
        // With no data extra the picture comes through the URI, so its width is the 64 hinted
        // above.
        assertEquals(64, shown(camera, camera.imageView, null).getWidth());
        assertFalse(uploaded.exists());
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Capturing what the upload prints lets the test check the password does not appear.
        System.setOut(new PrintStream(printed, true));
        try {
            background.forEach(Runnable::run);
        } finally {
            System.setOut(console);
        }
        assertFalse(printed.toString().contains("FTP_PASSWORD"));
        byte[] saved = Files.readAllBytes(file.toPath());
        assertArrayEquals(saved, Files.readAllBytes(uploaded.toPath()));
        // Back to inline execution so the save click's tasks finish before isFinishing is checked.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        camera.btnsave.performClick();
        assertTrue(camera.isFinishing());

        // Pausing and resuming comp_register is expected to make it pick up the saved photo and
        // show its toast.
        screen.pause().resume();
        assertEquals("चित्र दर्ज हो गया", ShadowToast.getTextOfLatestToast());
        register(screen.get());
        String[] row = newestComplaint();
        assertEquals("ImgF101_8.jpg", row[4]);
        // The stored text must be the Base64.DEFAULT encoding of the bytes on disk.
        assertEquals(Base64.encodeToString(saved, Base64.DEFAULT), row[5]);

        // the next complaint, whose camera screen is left without a photo, gets no picture
        ActivityController<comp_register> later = open("F101");
        later.get().btnupload.performClick();
        Robolectric.buildActivity(cameratrial.class, shadowOf(later.get()).getNextStartedActivity()).setup().get().finish();
        later.pause().resume();
        register(later.get());
        // The filename column must not carry an Img name from the earlier photo.
        assertFalse(newestComplaint()[4].startsWith("Img"));
    }

    @Test
    public void thumbnailScreenShowsTheCameraData() {
        picactivity camera = Robolectric.buildActivity(picactivity.class).setup().get();
        camera.button.performClick();
        // picactivity gets a 40 by 30 bitmap in the data extra, not a file.
        Bitmap thumbnail = shown(camera, camera.imageView, new Intent().putExtra("data", picture(40, 30)));
        assertEquals(40, thumbnail.getWidth());
        assertTrue(camera.btnsave.isEnabled());
    }
}
