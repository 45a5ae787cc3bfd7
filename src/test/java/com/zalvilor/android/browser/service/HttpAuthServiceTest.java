/*
 * Seeds the database file the auth service reads with two host and realm credential rows, binds
 * HttpAuthService under Robolectric, and queries it with raw Binder transactions as a client in
 * another process would. The ask helper writes host and realm behind the interface token and reads
 * the reply as a string array, so the wire format is checked along with the lookup. At the end the
 * test confirms that no SQLite connection to that file is still open.
 */
package com.zalvilor.android.browser.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpAuthServiceTest {

    @Test
    public void boundClientGetsStoredCredentialsOfHostOrNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("http_auth.db");
        // getDatabasePath does not create the folder, and openOrCreateDatabase cannot create a
        // file inside a missing directory.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE httpauth (_id INTEGER PRIMARY KEY, host TEXT, realm TEXT,"
                + " username TEXT, password TEXT)");
        String insert = "INSERT INTO httpauth (host, realm, username, password) VALUES (?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"a.example", "r1", "alice", "secret1"});
        db.execSQL(insert, new Object[]{"b.example", "r2", "bob", "secret2"});
        // The seeding handle is closed here, so any connection to this file that is still open at
        // the end must come from the service.
        db.close();

        Intent intent = new Intent(context, HttpAuthService.class);
        IBinder binder = Robolectric.buildService(HttpAuthService.class, intent).create().get()
                .onBind(intent);

        assertArrayEquals(new String[]{"alice", "secret1"}, ask(binder, "a.example", "r1"));
        assertArrayEquals(new String[]{"bob", "secret2"}, ask(binder, "b.example", "r2"));
        // A host with no row comes back as a null array, because createStringArray reads a written
        // null array as null.
        assertNull(ask(binder, "unknown.example", "r1"));
        // Each lookup closes the database it opened.
        List<SQLiteDatabase> open = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        for (SQLiteDatabase each : open) {
            assertNotEquals(file.getPath(), each.getPath());
        }
    }

    /** Makes the call as a client in another process does: through a Parcel to the Binder. */
    private static String[] ask(IBinder binder, String host, String realm) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.android.httpauth.IHttpAuthService");
        data.writeString(host);
        data.writeString(realm);
        binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // readException rethrows any exception the service wrote into the reply, so a failing
        // lookup fails the test instead of looking like a null result.
        reply.readException();
        return reply.createStringArray();
    }
}
