package com.tcl.mibc.common.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.briteria.common.base.ServiceContext;
import com.tcl.mibc.common.library.ei.EIAccountManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the maker's common SDK, which can't be had. It keeps a random per-install UUID in
 * the app's preferences, encodes data as Base64, and answers the device account request once with
 * an empty account: the device identifier it stands for is not readable by apps.
 */
public final class TCommon {

    private static final String PREFS = "tcommon";
    private static final String KEY_UUID = "uuid";

    private TCommon() {
    }

    public static synchronized String getUUID() {
        Context context = ServiceContext.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static void getEI(EIAccountManager.EiListener listener) {
        listener.a("");
    }

    public static String encodeData(String data) {
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
