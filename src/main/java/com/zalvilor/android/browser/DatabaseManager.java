/*
 * Process-wide SQLite access built on BrowserDatabaseHelper and created lazily from the global
 * application context. Readers get raw cursors, and writers name a table by an entity class's
 * simple name.
 */
package com.zalvilor.android.browser;

import android.content.ContentValues;
import android.database.Cursor;

import com.zalvilor.android.browser.app.GlobalContext;
import com.zalvilor.android.browser.bean.InputUrlEntity;
import com.zalvilor.android.browser.provider.BrowserDatabaseHelper;

/**
 * Direct access to the browser's database (the file behind BrowserProvider) for the search page:
 * its queries (SqlBuild) and the typed input it keeps. An entity class stands for the table
 * named after it.
 */
public class DatabaseManager {

    private static DatabaseManager instance;

    private final BrowserDatabaseHelper helper;

    private DatabaseManager() {
        helper = new BrowserDatabaseHelper(GlobalContext.getInstance().getContext());
    }

    /**
     * Synchronized so that threads calling at the same moment share one instance.
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    public Cursor rawQuery(String sql, String[] args) {
        // The cursor comes back open; the caller must close it.
        return helper.getReadableDatabase().rawQuery(sql, args);
    }

    public void deleteAll(Class<?> entity) {
        // A null where clause deletes every row of that table.
        helper.getWritableDatabase().delete(entity.getSimpleName(), null, null);
    }

    /** Keeps typed text for later suggestions and the search history. */
    public void saveInput(String text) {
        ContentValues values = new ContentValues();
        // The same text goes into both url and inputword; time is the wall-clock milliseconds at
        // insert.
        values.put("url", text);
        values.put("inputword", text);
        values.put("time", System.currentTimeMillis());
        helper.getWritableDatabase().insert(InputUrlEntity.class.getSimpleName(), null, values);
    }
}
