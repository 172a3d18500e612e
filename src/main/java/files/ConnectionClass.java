/*
 * Opens a JDBC connection to the db.url system property, read on every call, else to URL; a failed
 * connect is logged and returns null.
 */
package files;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionClass {
    // The office database; the setting db.url points it elsewhere
    static final String URL = "jdbc:jtds:sqlserver://203.0.113.10:1433";

    public Connection CONN() {
        try {
            return DriverManager.getConnection(System.getProperty("db.url", URL));
        } catch (SQLException e) {
            Log.e("ConnectionClass", "" + e.getMessage());
            return null;
        }
    }
}
