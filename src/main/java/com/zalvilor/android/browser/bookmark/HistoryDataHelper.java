/*
 * Runs one provider query for history ids and reports whether any row came back.
 */
package com.zalvilor.android.browser.bookmark;

import android.content.Context;
import android.database.Cursor;

import com.zalvilor.android.browser.provider.BrowserContract;

/**
 * Answers whether any history is stored (the clean-history alarm waits longer when there is).
 */
public class HistoryDataHelper {

    public boolean hasHistory(Context context) {
        Cursor cursor = context.getContentResolver().query(BrowserContract.History.CONTENT_URI,
                new String[]{BrowserContract._ID}, null, null, null);
        // A null cursor counts as no history.
        if (cursor == null) {
            return false;
        }
        // Only the row count is read, and the cursor is closed before the method returns.
        boolean hasHistory = cursor.getCount() > 0;
        cursor.close();
        return hasHistory;
    }
}
