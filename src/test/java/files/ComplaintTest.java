/*
 * Runs comp_register under Robolectric against the database named by db.url, which ConnectionClass
 * also reads on each connect. Before every test the complaint table is emptied and given one row,
 * number 7, and AsyncTask work is made to run on the calling thread. The helpers open the screen
 * with a farmer code, click register and drain the main looper, then read the highest-numbered row
 * back for checks. Switching db.url between OFFICE and UNREACHABLE mid-test lets one screen load
 * and then fail.
 */
package files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SpinnerAdapter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The complaint screen, registering and the history page, against the stand-in office database that stubs/start.sh runs. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    /**
     * Read once at class load; the failure test puts db.url back to this value afterwards.
     */
    static final String OFFICE = System.getProperty("db.url");
    /**
     * The tests expect connecting here to fail, which makes CONN return null.
     */
    static final String UNREACHABLE = "jdbc:postgresql://127.0.0.1:1/complaint";

    @Before
    public void onlyAnEarlierComplaint() throws SQLException {
        try (Connection c = DriverManager.getConnection(OFFICE);
             PreparedStatement insert = c.prepareStatement("insert into complaint (compno, code) values (?, ?)")) {
            // Emptying first leaves 7 as the only number, so the next complaint is expected as 8.
            c.createStatement().execute("delete from complaint");
            insert.setInt(1, 7);
            insert.setString(2, "F100");
            insert.executeUpdate();
        }
        // Background work then runs inline, so results are in once a click and a looper idle
        // return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static ActivityController<comp_register> open(String farmercode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), comp_register.class);
        return Robolectric.buildActivity(comp_register.class, intent.putExtra("farmercode", farmercode)).setup();
    }

    static String[] newestComplaint() throws SQLException {
        try (Connection c = DriverManager.getConnection(OFFICE);
             ResultSet rs = c.createStatement().executeQuery(
                     "select compno, code, subject, details, filename, picstring from complaint order by compno desc")) {
            // Descending order puts the newest row first; on an empty table next() is false and
            // getString throws.
            rs.next();
            String[] row = new String[6];
            // JDBC columns count from 1; numbers come back as text, hence the string "8".
            for (int i = 0; i < row.length; i++) row[i] = rs.getString(i + 1);
            return row;
        }
    }

    static List<String> subjects(comp_register screen) {
        SpinnerAdapter subjects = screen.subjectspin.getAdapter();
        List<String> names = new ArrayList<>();
        // A screen without an adapter gives an empty list.
        for (int i = 0; subjects != null && i < subjects.getCount(); i++) names.add(subjects.getItem(i).toString());
        return names;
    }

    static void register(comp_register screen) {
        screen.btnregister.performClick();
        // Idling runs what the click posted to the main thread before the test checks toasts or
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenShowsTheCodeAndTheSubjectsInCodeOrder() {
        comp_register screen = open("F101").get();
        assertEquals("F101", screen.tvcode.getText().toString());
        assertEquals(List.of("बीज", "खाद", "सिंचाई", "भुगतान"), subjects(screen));
    }

    @Test
    public void registerStoresTheComplaintUnderTheNextNumber() throws SQLException {
        comp_register screen = open("F101").get();
        // Index 2 is the third subject, the one the stored row must carry.
        screen.subjectspin.setSelection(2);
        screen.tdetails.setText("नहर में पानी नहीं");
        register(screen);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" - 8"));
        assertTrue(screen.isFinishing());
        String[] row = newestComplaint();
        assertEquals(List.of("8", "F101", "सिंचाई", "नहर में पानी नहीं"), List.of(row).subList(0, 4));
    }

    @Test
    public void historyOpensThePageOfTheCode() {
        comp_register screen = open("F101").get();
        screen.btnhistory.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(verticalframe.class.getName(), next.getComponent().getClassName());
        verticalframe frame = Robolectric.buildActivity(verticalframe.class, next).setup().get();
        WebView page = (WebView) ((ViewGroup) frame.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://203.0.113.10:8095/comp_history.aspx?code=F101", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void anUnreachableDatabaseIsToldAndNothingIsRegistered() {
        try {
            System.setProperty("db.url", UNREACHABLE);
            open("F101");
            // Opening alone is expected to report the failed connect.
            assertEquals("Error", ShadowToast.getTextOfLatestToast());
            // Loading with OFFICE and then switching lets the screen open normally while its later
            // clicks find no database.
            System.setProperty("db.url", OFFICE);
            comp_register screen = open("F101").get();
            System.setProperty("db.url", UNREACHABLE);
            screen.btnupload.performClick();
            assertEquals("SQL Server Connection Error for Pic Name", ShadowToast.getTextOfLatestToast());
            register(screen);
            assertEquals("Error in connection", ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
        } finally {
            // System properties are shared by the whole JVM, so this restore keeps later tests on
            // OFFICE.
            System.setProperty("db.url", OFFICE);
        }
    }
}
