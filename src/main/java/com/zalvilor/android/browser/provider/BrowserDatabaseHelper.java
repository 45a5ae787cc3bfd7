/*
 * SQLiteOpenHelper for browser.db at schema version 1. onCreate builds all three tables when the
 * file is first created, and onUpgrade is empty.
 */
package com.zalvilor.android.browser.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite file: the bookmarks and history tables behind BrowserProvider. Other tables
 * of the same file are created here too.
 */
public class BrowserDatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_HISTORY = "history";

    public BrowserDatabaseHelper(Context context) {
        // No cursor factory; onCreate runs only when the file does not exist yet.
        super(context, "browser.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The empty defaults let a folder marker be stored with url '', which BOOKMARK_SQL filters
        // out.
        db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT NOT NULL DEFAULT '', url TEXT NOT NULL DEFAULT '', sync1 TEXT,"
                + " thumbnail BLOB)");
        // url is UNIQUE, giving one row per page, so inserting the same url a second time fails
        // instead of adding a row.
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " title TEXT NOT NULL DEFAULT '', url TEXT NOT NULL UNIQUE, date INTEGER,"
                + " visits INTEGER NOT NULL DEFAULT 0, thumbnail BLOB)");
        // typed search input (bean.InputUrlEntity), read and written through DatabaseManager
        db.execSQL("CREATE TABLE InputUrlEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " inputword TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
