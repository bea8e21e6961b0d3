/*
 * Opens the SQLite file through SQLiteOpenHelper, which runs onCreate on first use and onUpgrade
 * when DATABASE_VERSION rises; addSUMMARYdata inserts one row per call.
 */
package com.bravoria.internet.speedmeter.vpn.free.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps one row per finished speed test in the "summary" table. The values are stored as the
 * texts shown on screen, for example "12.34 Mb/s".
 */
public class SummaryReportDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "summary_report.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored result before creating
     * it again.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SUMMARY = "summary";

    public SummaryReportDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All result columns are TEXT, so sorting or comparing them goes by text, not by number.
        db.execSQL("CREATE TABLE " + TABLE_SUMMARY + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date TEXT, "
                + "network TEXT, "
                + "download TEXT, "
                + "upload TEXT, "
                + "ping TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SUMMARY);
        onCreate(db);
    }

    public void addSUMMARYdata(String date, String network, String download, String upload, String ping) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("network", network);
        values.put("download", download);
        values.put("upload", upload);
        values.put("ping", ping);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE_SUMMARY, null, values);
        // The connection is closed after each insert, and readers such as the tests open their own
        // helper.
        db.close();
    }
}
