package app.rallavio.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The locked apps: table getapppackage holds one row per locked package, with flag 1.
 * Each instance has its own connection, so the service and the screens can open and close
 * theirs independently.
 */
public class DataBase {

    public static final String packagename = "packagename";
    public static final String flag = "flag";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public DataBase(Context context) {
        helper = new SQLiteOpenHelper(context, "applock.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE getapppackage (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + packagename + " TEXT, " + flag + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public DataBase open() {
        db = helper.getWritableDatabase();
        return this;
    }

    public void close() {
        helper.close();
    }

    public Cursor fetchAll(String table) {
        return db.query(table, null, null, null, null, null, null);
    }

    public Cursor fetch(String table, String where) {
        return db.query(table, null, where, null, null, null, null);
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public int delete(String table, String where) {
        return db.delete(table, where, null);
    }
}
