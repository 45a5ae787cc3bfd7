/*
 * Stores a lock password as an MD5 hex digest in shared preferences, along with a lock type and a
 * birthday string. The lock counts as enabled whenever a non-empty digest is stored. Checking a
 * password hashes the input and compares it with the stored digest.
 */
package com.zalvilor.android.browser.util;

import android.text.TextUtils;

public class LockUtils {

    public static final String KEY_LOCK_PASSWORD = "book_mark_lock";
    public static final String KEY_LOCK_TYPE = "book_mark_lock_type";
    public static final String KEY_LOCK_BIRTHDAY = "book_mark_lock_birthday";


    public static boolean isLockEnabled() {
        String lock = SharedPreferencesUtils.getString(KEY_LOCK_PASSWORD, "");
        return !TextUtils.isEmpty(lock);
    }

    public static void setLockPassword(String password) {
        SharedPreferencesUtils.putString(KEY_LOCK_PASSWORD, MD5Utils.md5Hex(password));
    }

    public static void setLockBirthday(String birthday) {
        SharedPreferencesUtils.putString(KEY_LOCK_BIRTHDAY, birthday);
    }

    public static String getLockBirthday() {
        // Returns "0101" when no birthday has been stored.
        return SharedPreferencesUtils.getString(KEY_LOCK_BIRTHDAY, "0101");
    }

    public static void setLockType(int type) {
        SharedPreferencesUtils.putInt(KEY_LOCK_TYPE, type);
    }

    public static int getLockType() {
        return SharedPreferencesUtils.getInt(KEY_LOCK_TYPE, 0);
    }

    public static boolean checkLockPassword(String lockPassword) {
        // With no password stored, old is empty and can never match, since md5Hex always returns
        // 32 characters.
        String old = SharedPreferencesUtils.getString(KEY_LOCK_PASSWORD, "");
        String hashed = MD5Utils.md5Hex(lockPassword);
        if (hashed.equals(old)) {
            return true;
        }
        return false;
    }
}
