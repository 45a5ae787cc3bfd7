package com.zalvilor.android.browser.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.httpauth.IHttpAuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HttpAuthServiceTest {

    @Test
    public void boundClientGetsStoredCredentialsOfHostOrNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("http_auth.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE httpauth (_id INTEGER PRIMARY KEY, host TEXT, realm TEXT,"
                + " username TEXT, password TEXT)");
        String insert = "INSERT INTO httpauth (host, realm, username, password) VALUES (?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"a.example", "r1", "alice", "secret1"});
        db.execSQL(insert, new Object[]{"b.example", "r2", "bob", "secret2"});
        db.close();

        Intent intent = new Intent(context, HttpAuthService.class);
        final IBinder local = Robolectric.buildService(HttpAuthService.class, intent).create().get()
                .onBind(intent);
        // A client in another process reaches the service through a Binder that is not local.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
        IHttpAuthService client = IHttpAuthService.Stub.asInterface(remote);

        assertArrayEquals(new String[]{"alice", "secret1"}, client.getUsernamePassword("a.example", "r1"));
        assertArrayEquals(new String[]{"bob", "secret2"}, client.getUsernamePassword("b.example", "r2"));
        assertNull(client.getUsernamePassword("unknown.example", "r1"));
    }
}
