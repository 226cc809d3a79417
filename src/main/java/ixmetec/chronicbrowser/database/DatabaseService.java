package ixmetec.chronicbrowser.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

import ixmetec.chronicbrowser.AppProperties;

/**
 * Opens the content database at AppProperties' getDatabasePath()+getDatabaseName(). The connection
 * is static, so every caller shares it, and creating an instance replaces it for all of them.
 * When the file cannot be written, the database is opened read-only and both getters return that
 * connection.
 */
public class DatabaseService {

    private static SQLiteDatabase connection;
    private static boolean writeable;

    public DatabaseService(AppProperties appProperties) {
        String databaseFile = getDatabaseFile(appProperties);
        if (connection != null) {
            connection.close();
        }
        writeable = checkIsDbWriteable(appProperties);
        if (writeable) {
            try {
                connection = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READWRITE);
                return;
            } catch (SQLiteException e) {
                Log.w("DatabaseService", "read-write open failed, opening read-only", e);
                writeable = false;
            }
        }
        connection = SQLiteDatabase.openDatabase(databaseFile, null, SQLiteDatabase.OPEN_READONLY);
    }

    public static SQLiteDatabase getConnectionRead() {
        return connection;
    }

    public static SQLiteDatabase getConnectionReadWrite() {
        return connection;
    }

    /**
     * True when the connection was opened read-write, so cache tables can be written.
     */
    public boolean isWriteable() {
        return writeable;
    }

    public static boolean checkIsDbWriteable(AppProperties appProperties) {
        File file = new File(getDatabaseFile(appProperties));
        return file.exists() && file.canWrite();
    }

    /**
     * The database file exists, opens and holds the timeline tables.
     */
    public static boolean isDatabaseValid(AppProperties appProperties) {
        return DatabaseFunctions.checkValidDataBase(appProperties);
    }

    /**
     * The check after a download; MainActivity wipes the data when it fails.
     */
    public static boolean validateDb(AppProperties appProperties) {
        return isDatabaseValid(appProperties);
    }

    static String getDatabaseFile(AppProperties appProperties) {
        return appProperties.getDatabasePath() + appProperties.getDatabaseName();
    }
}
