/*
 * Registers a complaint for the code passed in the "farmercode" extra. A spinner of subjects is
 * filled from the options table, a picture can be taken through cameratrial, and the register
 * button inserts a row into the complaint table on a background task. The picture's name and
 * Base64 text travel through cameratrial's static fields: onCreate clears them for a fresh screen,
 * and onResume copies them in each time this screen returns to the front. The complaint number is
 * computed as one more than the highest stored, once to name the picture and again inside a
 * serializable transaction for the insert.
 */
package files;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class comp_register extends Activity {
    Spinner subjectspin;
    EditText tdetails;
    ConnectionClass connectionClass;
    ContentValues cv;
    Random r;
    String z = "";
    Button btnupload;
    Button btnhistory;
    Button btnregister;
    String tfcode;
    Cursor vrscomplaint;
    ProgressBar pbbar;
    private ArrayAdapter<String> adapter;
    private ArrayList<String> list;
    TextView tvcode;
    CLib clib; TextView img1;
    /**
     * Replaced in onResume with whatever cameratrial last produced, which is null if no picture
     * has been taken since clearValues.
     */
    String PicName="";
    Uri PicUri;
    String PicString="";
@Override
    protected void onResume() {

    super.onResume();
    // onResume runs after onCreate and again on return from cameratrial, so these are the values
    // doUpload2 inserts.
    PicName=cameratrial.getValue();
    PicString=cameratrial.getValuePicstring();
    if(PicString!=null)
        Toast.makeText(this  ,"Length of pic string is " + PicString.length(), Toast.LENGTH_LONG);


    // Names set by cameratrial start with Img and end with .jpg, seven characters already, so
    // ImgF12_42.jpg passes the length check; a null name shows no message.
    if(PicName!=null)
        if(PicName.length()>5)
            Toast.makeText(this,"चित्र दर्ज हो गया", Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this,"चित्र दर्ज नहीं हुआ", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is non-null only on recreation, so rotating the screen keeps a
        // picture already taken.
        if (savedInstanceState == null)
            cameratrial.clearValues(); // a new complaint starts without the last one's picture

        setContentView(R.layout.comp_register);
        pbbar=findViewById(R.id.pbbar);
        pbbar.setVisibility(View.GONE);
        tvcode = findViewById(R.id.tvcode);
        Intent t = getIntent();
        tfcode = t.getStringExtra("farmercode");
        tvcode.setText(tfcode);
        // Reads the code back from the view, so later steps use the displayed text; a missing
        // extra makes it an empty string rather than null.
        tfcode = ((TextView) findViewById(R.id.tvcode)).getText().toString();

        subjectspin = findViewById(R.id.subjectspin);
         tdetails= findViewById(R.id.details);

        connectionClass=new ConnectionClass();
        btnupload=findViewById(R.id.btnupload);
        btnhistory=findViewById(R.id.btnhistory);
        btnregister=findViewById(R.id.btnregister);
        clib=new CLib(this) ;
        pbbar.setVisibility(View.GONE);
        Log.i("resiger", "got inside!");

        try {
            Connection conn = connectionClass.CONN();
            if (conn == null) {
                Toast.makeText(this,"Error",Toast.LENGTH_SHORT).show();
            } else { String query = "select code,subject NAME from options where grp=1 order by code ";
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                List<String> subject = new ArrayList<String>();
                while (rs.next()) {
                    subject.add(rs.getString("NAME"));
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, subject);
                subjectspin.setAdapter(adapter);
            }

        } catch (SQLException se) {
            se.printStackTrace();
        }

        Log.i("resiger","combo loaded!");


        try {

            Log.i("resister","subject Set!");

            btnhistory = findViewById(R.id.btnhistory);
            btnhistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(comp_register.this, verticalframe.class);
                    // verticalframe receives a history page address with the displayed code
                    // appended as the code query parameter.
                    intent.putExtra("vcode", "http://203.0.113.10:8095/comp_history.aspx?code="+((TextView) findViewById(R.id.tvcode)).getText().toString());
                    startActivity(intent);
                }
            });
        }
        catch(Exception ex)
         {
             z=ex.getMessage();
             Toast.makeText(this,z,Toast.LENGTH_LONG).show();
        }
        btnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task for each click, because an AsyncTask instance can be executed only
                // once.
                doUpload2 upload = new doUpload2();
                upload.execute();
            }
        });
        btnupload = findViewById(R.id.btnupload);
        btnupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            Log.i("comp register","loading Picactivity ");

                try {
                    Connection conn = connectionClass.CONN();
                    if (conn == null) {
                        Toast.makeText(comp_register.this, "SQL Server Connection Error for Pic Name", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Statement stmt = conn.createStatement();
                    // isnull turns a NULL compno into 0 before adding one; for example, a highest
                    // compno of 41 gives 42. doUpload2 computes the number again at insert time,
                    // so the picture name and the row agree only if no other complaint is stored
                    // in between.
                    String SQL="select max(isnull(compno,0)+1) compno from complaint ";
                    ResultSet rs = stmt.executeQuery(SQL);
                    rs.next();
                    String cn = rs.getString(1).toString();
                    Intent i = new Intent(comp_register.this, cameratrial.class);

                    // Example: code F12 and number 42 give sn F12_42, which cameratrial turns into
                    // ImgF12_42.jpg.
                    i.putExtra("sn", tfcode + "_" + cn);
                    startActivity(i);
                } catch (Exception e) {
                    Log.i("Survey.Failed", " " + e.getMessage());
                    Toast.makeText(comp_register.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
    });

    }



    /**
     * Runs the insert off the UI thread. onPreExecute and onPostExecute show and hide the progress
     * bar, and isSuccess decides whether the screen closes.
     */
    public class doUpload2 extends AsyncTask<String, String, String> {
        String z = "";
        /**
         * Set only in doInBackground and read in onPostExecute, after the background work has
         * ended.
         */
        Boolean isSuccess = false;

        @Override
        protected void onPreExecute() {

            pbbar.setVisibility(View.VISIBLE);

        }
        @Override
        protected void onPostExecute(String r) {
            pbbar.setVisibility(View.GONE);
            Toast.makeText(comp_register.this, r, Toast.LENGTH_LONG).show();
            // Only on success does the screen close; after a failure it stays open for another
            // try.
            if(isSuccess) {
                Toast.makeText(comp_register.this, r, Toast.LENGTH_LONG).show(); // Go back to the previous activity
                comp_register.this.finish();
            }
        }


        @Override
        protected String doInBackground(String... params) {
            Log.i("upload.doinbackground","got inside!");
            String compno="";
            Connection conn = null;
            try {
               String code = ((TextView) findViewById(R.id.tvcode)).getText().toString();
                // An empty code is only logged, and the insert still goes ahead.
                if (code.length()<1)
                {
                    Log.i("Saving","code not available for saving.");
                }
                // getSelectedItem is null when the spinner has no items; the call then throws and
                // the catch below reports it.
                String subject = ((Spinner) findViewById(R.id.subjectspin)).getSelectedItem().toString();
                String details = ((TextView) findViewById(R.id.details)).getText().toString();
                // No locale is passed, so the month's short name follows the device's default
                // locale.
                String DT = (new SimpleDateFormat("dd-MMM-yyyy")).format(new Date());
                String time = (new SimpleDateFormat("HH:mm:ss")).format(new Date());
                conn = connectionClass.CONN(); //Connection Object
                if (conn == null) {
                    z = "Error in connection";
                    isSuccess=false;
                    return z;
                } else {
                    Log.i("register.background","connection passed");
                    // The number is read and taken in one serializable transaction, so two registrations can't both take it
                    conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
                    // With auto-commit off, the select and the insert below belong to the one
                    // transaction that commit() ends.
                    conn.setAutoCommit(false);
                    Statement stmt = conn.createStatement();
                    String SQL="select max(isnull(compno,0)+1) compno from complaint ";
                    ResultSet rs = stmt.executeQuery(SQL);
                    rs.next();
                    compno=rs.getString(1).toString();
                    Log.i("register.background","compno received"+compno);
                    // Values are bound as parameters so that quotes in the entered text cannot alter the statement
                    SQL="insert into complaint (compno,code,subject,detailS,DT,time,IP,filename,PicString) "+
                            " values (?,?,?,?,?,?,' ',?,?)";
                    Log.i("Upload",SQL);
                    PreparedStatement pstmt = conn.prepareStatement(SQL);
                    pstmt.setString(1, compno);
                    pstmt.setString(2, code);
                    pstmt.setString(3, subject);
                    pstmt.setString(4, details);
                    pstmt.setString(5, DT);
                    pstmt.setString(6, time);
                    // String.valueOf turns a null into the text "null", so a complaint without a
                    // picture stores that text rather than an SQL NULL.
                    pstmt.setString(7, String.valueOf(PicName));
                    pstmt.setString(8, String.valueOf(PicString));
                    int upstat=pstmt.executeUpdate();
                    conn.commit();
                    // upstat is the affected row count; a zero is only logged, and the task still
                    // reports success below.
                    if (upstat>0)
                        Log.i("complaint.Inserted", " " + SQL) ;
                    else Log.i("complaint.Failed", " " + SQL) ;
                }
            } catch (Exception e) {
                // The message becomes the toast text in onPostExecute, and the screen stays open.
                isSuccess = false;
                z=e.getMessage();
                Log.i("Survey.Failed", " " + e.getMessage());
                try {
                    if (conn != null) conn.close(); // ends the transaction that is still open
                } catch (SQLException ignored) {
                }
                return z;
            }

            // The success text ends with the number the row was inserted under.
            z="शिकायत दर्ज कर ली गई है। आपका शिकायत नंबर। है - " + compno;
            isSuccess=true;
            return z;
        }

    }

}
