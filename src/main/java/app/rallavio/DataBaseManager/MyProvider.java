/*
 * Exposes two SQLite tables through a content provider. uriMatcher maps each URI to an index into
 * TABLES, and table() turns that index into the table name that every query, insert, update,
 * delete and getType call acts on. onCreate opens one writable connection, held in db, which all
 * these calls share. The first time it is opened, the database file and both tables are created
 * and the lock row is set to 0. Callers' projection, selection, arguments and sort order go to
 * SQLite unchanged.
 */
package app.rallavio.DataBaseManager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Shares the app's lock data with the service, the dashboard and installed theme apps.
 * TblThemeAppInfo holds typed rows (PASSWORD, IS_LOCK); TblThemeAppInfoLock holds a single row
 * whose lock column is 1 while a lock screen is up.
 */
public class MyProvider extends ContentProvider {

    static final String PROVIDER_NAME = "app.rallavio.ThemeAppInfo";
    /**
     * Points only at the typed-row table; the lock table uses the same authority with the path
     * TblThemeAppInfoLock.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME + "/TblThemeAppInfo");

    /**
     * Order matters: the codes given to uriMatcher below are indices into this array, so 0 is
     * TblThemeAppInfo and 1 is TblThemeAppInfoLock.
     */
    private static final String[] TABLES = {"TblThemeAppInfo", "TblThemeAppInfoLock"};
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(PROVIDER_NAME, TABLES[0], 0);
        uriMatcher.addURI(PROVIDER_NAME, TABLES[1], 1);
    }

    private SQLiteDatabase db;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "ThemeAppInfo.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE TblThemeAppInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, status INTEGER, datas TEXT)");
            db.execSQL("CREATE TABLE TblThemeAppInfoLock (_id INTEGER PRIMARY KEY AUTOINCREMENT, lock INTEGER)");
            // Creates the single lock row at 0, so callers can update it instead of inserting;
            // this runs only when the database file is first created.
            db.execSQL("INSERT INTO TblThemeAppInfoLock (lock) VALUES (0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        db = new DatabaseHelper(getContext()).getWritableDatabase();
        return db != null;
    }

    private String table(Uri uri) {
        // A path with no "#" pattern matches exactly, so .../TblThemeAppInfoLock gives 1 but
        // .../TblThemeAppInfoLock/3 gives NO_MATCH and throws below.
        int match = uriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd." + PROVIDER_NAME + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // db.insert returns -1 on failure, which becomes null; otherwise the id is appended, so id
        // 7 gives .../TblThemeAppInfo/7.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }
}
