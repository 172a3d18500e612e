/*
 * Captures a complaint photo with the camera app into a named JPEG under the public
 * Pictures/complaint folder. It then recompresses the photo, writes the smaller bytes back over
 * that file, uploads the file by FTP on a background task, and keeps a Base64 copy. The output Uri
 * is chosen before the camera starts and read back in onActivityResult, so mImageUri is saved in
 * onSaveInstanceState and restored in onCreate to survive recreation. The file name and Base64
 * text end up in static fields that comp_register reads through getValue and getValuePicstring
 * after this screen finishes, and clearValues resets both.
 */
package files;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class cameratrial extends AppCompatActivity {
    Button button,btnsave;
    ImageView imageView;
    Intent intent;
    Uri file;
    CLib clib;
    private static int RESULT_LOAD_IMG = 1;
    String imgDecodableString;
    private Uri mImageUri;
    /**
     * Static so the values outlive this activity; both stay null until a capture is fully
     * processed, or after clearValues runs.
     */
    private static String PicName;
    private static String PicString;
    public static String getValue(){
        return PicName;

    }
    public static String getValuePicstring(){
        return PicString;

    }
    /**
     * comp_register calls this on a fresh start, so a picture from an earlier complaint is not
     * attached to the next one.
     */
    public static void clearValues(){
        PicName=null;
        PicString=null;
    }
    String sn;
    String imgName;
    String photo;
    /**
     * The same code is passed with every permission request below, and onRequestPermissionsResult
     * handles them all under this one case.
     */
    public static final int RequestPermissionCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picshoot);
        // The camera app may run while this activity is destroyed; without the restored Uri,
        // onActivityResult would have no path to read the picture from.
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("mImageUri");
        EnableRuntimePermission();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // Relaxes every thread check, so StrictMode raises no penalty for disk or network
            // calls made on this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        clib=new CLib(this);
        button = findViewById(R.id.button);
        imageView = findViewById(R.id.imageView);
        Log.i("picactivity","Loaded");
        Intent t = getIntent();
        sn = t.getStringExtra("sn");
        button.setText("कृपया शिकायत की तस्वीर लें ");
        // Example: an sn of F12_42 gives ImgF12_42.jpg; a missing extra concatenates as the text
        // "null", giving Imgnull.jpg.
        imgName ="Img"+ sn +".jpg";

        btnsave = findViewById(R.id.btnsave);
        // Stays disabled until onActivityResult has set the file name and Base64 text.
        btnsave.setEnabled(false);

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Pic Saving", "btn save on click on");
                            // Closing is all that is left to do, since the results already sit in
                            // the static fields.
                            cameratrial.this.finish();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // onActivityResult rebuilds this same path from imgName, so the two calls must
                    // keep using the same name.
                    file = Uri.fromFile(getOutputMediaFile(imgName));
                    mImageUri = file;
                    Log.i("Picactivity","Intent ready");

                    // With EXTRA_OUTPUT the camera app writes the full-size picture to this file
                    // instead of returning only a thumbnail in the result.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    // Installs an empty VM policy in place of any earlier one, so the VM checks
                    // stop applying, among them the one on passing a file Uri to another app.
                    StrictMode.setVmPolicy(builder.build());


                    // Request code 7 is the value onActivityResult checks for.
                    startActivityForResult(intent, 7);
                } catch (Exception e) {
                    Log.i("Picactivity","  login error " + e.getMessage());
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("mImageUri", mImageUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        Log.i("onactivityresult"," on now");
        // Only a successful capture for request 7 is handled; a cancelled capture leaves the
        // previous picture and static values untouched.
        if (requestCode == 7 && resultCode == RESULT_OK) {
String temp=" in result. Pic Name- "  + mImageUri.toString();
            Toast.makeText(this  ,temp , Toast.LENGTH_SHORT).show();
            try {

                // requestPermissions returns at once, and the bitmap is read just below without
                // waiting for the user's answer.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE))

                {

                    ActivityCompat.requestPermissions(this, new String[]{

                            android.Manifest.permission.READ_EXTERNAL_STORAGE

                    }, RequestPermissionCode);

                }
                Bitmap thumbnail = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
                Toast.makeText(this, "Got thumbnail  ", Toast.LENGTH_SHORT).show();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 40 out of 100, so both the file on disk and the Base64 text hold this
                // smaller re-encoding, not the camera's own bytes.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                byte[] imageBytes = baos.toByteArray();
                // DEFAULT output wraps lines and keeps padding, unlike the URL-safe, unwrapped
                // form in getEncodedString.
                String imgString = Base64.encodeToString(imageBytes, Base64.DEFAULT);

                // Same folder and name as the capture target, so the write below replaces the
                // camera's file; a null here throws at createNewFile into the outer catch, so none
                // of the results below get set.
                File filec = getOutputMediaFile(imgName);
                FileOutputStream out = null;
                try {
                    // Returns false when the file already exists, the usual case after a capture;
                    // the stream then truncates and rewrites it anyway.
                    filec.createNewFile();
                    out = new FileOutputStream(filec);
                    out.write(imageBytes);
                    out.close();

                    // Upload the saved picture to the FTP server, off the UI thread
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            FTPClient ftp = new FTPClient();
                            try {
                                ftp.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out), true));
                                // Host, user and password are read from system properties, with
                                // the given defaults when a property is unset.
                                ftp.connect(System.getProperty("ftp.host", "203.0.113.10"));
                                int reply = ftp.getReplyCode();
                                // connect can succeed at the socket level even when the server
                                // refuses the session, so the reply code decides whether to go on.
                                if (!FTPReply.isPositiveCompletion(reply)) {
                                    ftp.disconnect();
                                    throw new IOException("Exception in connecting to FTP Server");
                                }
                                ftp.login(System.getProperty("ftp.user", "FTP_USER"), System.getProperty("ftp.password", "FTP_PASSWORD"));
                                // Binary mode keeps the JPEG bytes unchanged; passive mode has the
                                // client open the data connection to the server.
                                ftp.setFileType(FTP.BINARY_FILE_TYPE);
                                ftp.enterLocalPassiveMode();

                                try (FileInputStream fis = new FileInputStream(filec)) {
                                    // Stored in the server's current directory under the local
                                    // name, for example ImgF12_42.jpg.
                                    ftp.storeFile(filec.getName(), fis);
                                }
                                ftp.logout();
                                ftp.disconnect();
                            } catch (IOException e) {
                                // On any I/O failure the connection is dropped quietly and the
                                // message is returned, so onPostExecute shows it on the UI thread.
                                e.printStackTrace();
                                try {
                                    ftp.disconnect();
                                } catch (IOException ignored) {
                                }
                                return "Pic Upload-ioexception " + e.getMessage();
                            }
                            // null means success, and onPostExecute then shows nothing.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(String error) {
                            if (error != null)
                                Toast.makeText(cameratrial.this, error, Toast.LENGTH_LONG).show();
                        }
                    }.execute();
                } catch (FileNotFoundException e) {
                    // When the file can't be written the upload never starts, but execution
                    // continues below, so the Base64 text and preview are still set.
                    e.printStackTrace();
                    Toast.makeText(this, "Pic Upload-filenotfoundexception " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Pic Upload-ioexception " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }

                Toast.makeText(this,"Converted to string",Toast.LENGTH_SHORT);

                photo=imgString;
                // comp_register stores this quality-40 Base64 text with the complaint row.
                PicString=photo;
                Toast.makeText(this,"Converted to string",Toast.LENGTH_SHORT);
                // The preview is decoded from the same text that gets stored, so it shows exactly
                // what is kept.
                imageView.setImageBitmap(  clib.StringToBitMap(photo));
                Toast.makeText(this,"Picture set to image view",Toast.LENGTH_SHORT);
                PicName=filec.getName();
                button.setText("फिर से तस्वीर लें");
                // Save becomes usable only after both the file name and the text are in place.
                btnsave.setEnabled(true);
                btnsave.setText("तस्वीर दर्ज करें");
            } catch (Exception e) {
                // Steps before the failing one keep their effects, so static values may be partly
                // updated while the buttons stay as they were.
                Toast.makeText(this, "Pic Upload " + e.getMessage().toString(), Toast.LENGTH_LONG).show();
                Log.i("pic String ", e.getMessage().toString());
            }
        }
    }

    /**
     * Reads the DATA column of the first row the media query returns for contentUri, so the query
     * must yield at least one row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
    /**
     * Maps a name to Pictures/complaint/<fileName> on shared storage and creates the folder when
     * needed, returning null only if that fails. One name always maps to one file, so a retake
     * overwrites the earlier picture.
     */
    private File getOutputMediaFile(String fileName) {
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
     * Requests camera access, and only inside that same branch write and then read storage access.
     * shouldShowRequestPermissionRationale is false on a first run and for permissions already
     * granted, so the requests are sent in those cases.
     */
    public void EnableRuntimePermission() {

        if (!ActivityCompat.shouldShowRequestPermissionRationale(cameratrial.this,

                android.Manifest.permission.CAMERA)) {

            ActivityCompat.requestPermissions(cameratrial.this,new String[]{

                    android.Manifest.permission.CAMERA}, RequestPermissionCode);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(cameratrial.this,

                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(cameratrial.this,new String[]{

                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, RequestPermissionCode);

            }
            if (!ActivityCompat.shouldShowRequestPermissionRationale(cameratrial.this,

                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(cameratrial.this,new String[]{

                        android.Manifest.permission.READ_EXTERNAL_STORAGE}, RequestPermissionCode);

            }

        }

    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {



        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {

                    // Whichever permission this answers, only the first result is read into a
                    // local, and nothing else changes.
                    boolean CameraPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

               }

                break;

        }

    }

    /**
     * Full-quality JPEG encoded as URL-safe Base64 with no line breaks and no padding.
     */
    private String getEncodedString(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] image = stream.toByteArray();
        return Base64.encodeToString(image, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);

    }

}
