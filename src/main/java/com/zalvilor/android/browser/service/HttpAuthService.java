/*
 * Bound service that exposes HTTP auth credentials through the IHttpAuthService binder stub.
 * onBind records the service as the context. Each getUsernamePassword call then opens
 * http_auth.db, looks up the username and password for the host in the httpauth table, and closes
 * the database before returning. So no database handle outlives a single call.
 */
package com.zalvilor.android.browser.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.httpauth.IHttpAuthService;
import com.briteria.framework.log.NLog;

import java.io.File;

public class HttpAuthService extends Service {
    private static final String TAG = "HttpAuthService";
    private static final String TABLE_NAME = "httpauth";
    private static final String HOST_COLUMN = "host";
    private static final String USERNAME_COLUMN = "username";
    private static final String PASSWORD_COLUMN = "password";
    /**
     * Non-null only during one stub call. It is opened by initDatabase and reset to null right
     * after the lookup, so both helpers depend on that call order.
     */
    private SQLiteDatabase database = null;
    /**
     * Assigned in onBind. Until a client has bound, the stub returns null.
     */
    private Context context;
    IHttpAuthService.Stub stub = new IHttpAuthService.Stub() {
        @Override
        public synchronized String[] getUsernamePassword(String host, String realm) throws RemoteException {
            if (context != null) {
                initDatabase(context);
                String[] userInfo = getHttpAuthUsernamePassword(host);
                if (database != null) database.close();
                database = null;
                return userInfo;
            } else {
                return null;
            }
        }
    };

    private void initDatabase(Context context) {
        try {
            File databaseFile = context.getDatabasePath("http_auth.db");
            // Only an existing file is opened. A missing file leaves database null, so the lookup
            // returns null and no empty database is created.
            if (databaseFile.exists()) {
                database = SQLiteDatabase.openOrCreateDatabase(
                        databaseFile, null);
                NLog.debug(TAG, "browser initDatabase");
            }
        } catch (SQLiteException e) {
            NLog.info(TAG, "Can't open or create http_auth.db", e);
        }
    }

    private String[] getHttpAuthUsernamePassword(String host) {
        if(database != null && !TextUtils.isEmpty(host)) {
            String[] columnNames = new String[] {
                    USERNAME_COLUMN,
                    PASSWORD_COLUMN
            };
            Cursor cursor = null;
            String[] userInfo = null;
            try {
                // The host is bound as a selection argument and must match the stored value
                // exactly.
                cursor = database.query(
                        TABLE_NAME, columnNames,
                        "(" + HOST_COLUMN + " == ?)",
                        new String[] {host}, null, null, null);
                // If several rows share the host, only the first row returned is used.
                if (cursor != null && cursor.moveToFirst()) {
                    userInfo = new String[] {
                            cursor.getString(cursor.getColumnIndex(USERNAME_COLUMN)),
                            cursor.getString(cursor.getColumnIndex(PASSWORD_COLUMN))};
                }
            } catch (IllegalStateException e) {
                NLog.info(TAG, "getHttpAuthUsernamePassword", e);
            } finally {
                if (cursor != null) cursor.close();
            }
            return userInfo;
        }
        // An empty host or an unopened database both give null, the same as a host with no stored
        // row.
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        context = this;
        return stub;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again later.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
