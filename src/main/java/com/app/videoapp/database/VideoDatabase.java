/*
 * Creates and queries a local SQLite file holding six tables with the same layout: an
 * autoincrement id, group id, video id, video data text and thumbnail text. The tables form two
 * sets of three: allvideo, watch and unwatch, and the same names with a get suffix. Each isIn
 * method reports whether a video id occurs in one table. No method here inserts rows.
 */
package com.app.videoapp.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VideoDatabase extends SQLiteOpenHelper {
    //Database Name
    private static String DATABASE_NAME  = "Video.db";

    //TABLE NAME
    private static String TABLE_ALLVIDEO = "allvideo";
    private static String TABLE_WATCH = "watch";
    private static String TABLE_UNWATCH = "unwatch";
    private static String TABLE_ALLVIDEO_GET = "allvideoget";
    private static String TABLE_WATCH_GET = "watchget";
    private static String TABLE_UNWATCH_GET = "unwatchget";

    //TABLE COLUMN
    private static String COLUMN_ID = "id";
    private static String COLUMN_G_ID = "G_Id";
    private static String COLUMN_V_ID = "V_Id";
    private static String COLUMN_V_DATA = "V_Data";
    private static String COLUMN_V_THUMB = "V_VideoThumb";

    /**
     * Column order matters to readers: id is column 0, G_Id 1, V_Id 2, V_Data 3 and V_VideoThumb
     * 4, and VideoListFragment reads rows by these indexes.
     */
    private static final String CREATE_ALLVIDEO_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_ALLVIDEO + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    private static final String CREATE_UNWATCH_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_UNWATCH + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    private static final String CREATE_WATCH_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_WATCH + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    private static final String CREATE_ALLVIDEOGET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_ALLVIDEO_GET + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    private static final String CREATE_WATCHGET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_WATCH_GET + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    private static final String CREATE_UNWATCHGET_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_UNWATCH_GET + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
            + COLUMN_G_ID + " INTEGER ,"
            + COLUMN_V_ID + " INTEGER ,"
            + COLUMN_V_DATA + " text ,"
            + COLUMN_V_THUMB + " text "
            + ")";

    public VideoDatabase(Context context) {
        // Version 1 with no cursor factory; raising the number makes SQLiteOpenHelper call
        // onUpgrade on the next open.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Returns true when at least one allvideo row has this V_Id, so duplicate rows still give
     * true. The id is an int joined into the SQL text, so the query holds only digits and perhaps
     * a minus sign there. getWritableDatabase opens the file and, on first use, creates it through
     * onCreate.
     */
    public boolean isInAllVideo(int v_id) {

        String query = "Select * from " + TABLE_ALLVIDEO + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // The cursor is closed on both paths before returning, so none outlives the call.
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * This method and the four below repeat the isInAllVideo pattern, each against the table named
     * in its query.
     */
    public boolean isInWatch(int v_id) {

        String query = "Select * from " + TABLE_WATCH + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean isInUnwatch(int v_id) {

        String query = "Select * from " + TABLE_UNWATCH + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean isInAllVideoGet(int v_id) {

        String query = "Select * from " + TABLE_ALLVIDEO_GET + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean isInWatchGet(int v_id) {

        String query = "Select * from " + TABLE_WATCH_GET + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public boolean isInUnwatchGet(int v_id) {

        String query = "Select * from " + TABLE_UNWATCH_GET + " where " + COLUMN_V_ID + " = " + v_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_ALLVIDEO_TABLE);
        db.execSQL(CREATE_UNWATCH_TABLE);
        db.execSQL(CREATE_WATCH_TABLE);
        db.execSQL(CREATE_ALLVIDEOGET_TABLE);
        db.execSQL(CREATE_WATCHGET_TABLE);
        db.execSQL(CREATE_UNWATCHGET_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        // Only allvideo is dropped, so after an upgrade that table starts empty while the other
        // five keep their rows.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALLVIDEO);
        onCreate(db);
    }
}
