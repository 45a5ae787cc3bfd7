/*
 * Reads and writes typed values in one private preferences file, picking the typed
 * SharedPreferences call from the runtime class of the value or default. Writers either commit on
 * the calling thread or apply from a new thread. Readers must pass a default of the same type the
 * key was written with. The public key constants give callers fixed entry names.
 */
package com.calsario.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Wraps the single preferences file named by PREFS_NAME.
 */
public class SPUtils {
    public static final String PREFS_NAME = "share_data";

    public static final String uploadLastTimeKey = "KEY_STATISTICS_UPLOAD_LAST_TIME";
    public static final String uploadRejectFirstKey = "KEY_STATISTICS_UPLOAD_REJECT_FIRST_ONE2";


    public static final String activeBackgroundKey = "KEY_STATISTICS_UPLOAD_ACTIVE_BACKGROUP";
    public static final String activeForegroundKey = "KEY_STATISTICS_UPLOAD_ACTIVE_FOREGROUP";

    public static final String lastAdConfigTimeKey = "KEY_STATISTICS_LAST_GET_ADCONFIG_TIME";


    /**
     * Writes synchronously, since commit blocks until the file is saved. The instanceof chain
     * picks the typed setter; any other class, such as Double, is stored as its toString() text,
     * so it must later be read with a String default.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof String) {
            edit.putString(key, (String) value);
        } else if (value instanceof Integer) {
            edit.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            edit.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            edit.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            edit.putLong(key, (Long) value);
        } else {
            edit.putString(key, value.toString());
        }
        edit.commit();
    }

    /**
     * Uses the same type dispatch as putValue, but runs on a fresh thread for each call and saves
     * with apply, so the method returns before the value is stored. Two calls for one key run on
     * separate threads and may finish in either order.
     */
    public static void putValueAsync(Context context, String key, Object value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
                if (value instanceof String) {
                    edit.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    edit.putInt(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    edit.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    edit.putFloat(key, (Float) value);
                } else if (value instanceof Long) {
                    edit.putLong(key, (Long) value);
                } else {
                    edit.putString(key, value.toString());
                }
                edit.apply();
            }
        }).start();
    }


    /**
     * The runtime class of defaultValue selects the getter, and the unchecked cast returns the
     * result as T. For example, getValue(ctx, uploadLastTimeKey, 0L) calls getLong and yields 0L
     * when the key is absent. A null default, or a default of any other class, returns null
     * without reading. A key stored under a different type makes SharedPreferences throw
     * ClassCastException.
     */
    public static <T> T getValue(Context context, String key, T defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return (T) sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return (T) Integer.valueOf(sp.getInt(key, (Integer) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defaultValue));
        } else if (defaultValue instanceof Float) {
            return (T) Float.valueOf(sp.getFloat(key, (Float) defaultValue));
        } else if (defaultValue instanceof Long) {
            return (T) Long.valueOf(sp.getLong(key, (Long) defaultValue));
        } else {
            return null;
        }
    }

    /**
     * Commits synchronously, like putValue; removing a key that is absent leaves the file
     * unchanged.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.remove(key);
        edit.commit();
    }


    private static class SharedPreferencesCompat {
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
            }
            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException ignored) {
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
            editor.commit();
        }
    }

    /**
     * Erases every entry in this preferences file, not only the keys named by the constants above.
     */
    public static void clear(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        edit.clear();
        edit.commit();
    }

    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * Each value comes back in the boxed type it was stored as, so values written through the
     * toString fallback show up as Strings.
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }
}
