package com.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: the cameras (IPC, by DID) and the alarm zone each is linked to; the camera
 * screens fill it.
 */
public class MaDataBase extends SQLiteOpenHelper {

    public MaDataBase(Context context) {
        super(context, "ma.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ipc (did TEXT PRIMARY KEY, zone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int nOldVersion, int nNewVersion) {
    }

    /**
     * The DID of a camera linked to the zone, or null when none is.
     */
    public String fetchIpcDidWithZone(String strZone) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT did FROM ipc WHERE zone = ?", new String[]{strZone})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close();
        }
    }
}
