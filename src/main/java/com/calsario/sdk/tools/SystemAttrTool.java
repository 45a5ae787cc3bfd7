/*
 * Gathers device, app, locale, SIM and network attributes as strings, reading each on demand from
 * the platform, the package manager, system settings or TCommon. Getters that catch failures
 * mostly fall back to an empty string; getVersionCode gives "0", getVersionName null and
 * isSystemApp "false". The MCC and MNC helpers share getSimOperator, and getCountry adds a locale
 * fallback on top of getMccCountry.
 */
package com.calsario.sdk.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calsario.sdk.BuildConfig;
import com.tcl.mibc.common.library.TCommon;
import com.tcl.mibc.common.library.ei.EIAccountManager;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class SystemAttrTool {

    public static String getSdkVersion() {
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Returns "0" when the package lookup fails, so callers cannot tell a failure from a real
     * version code of 0.
     */
    public static String getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Unlike getVersionCode, a failed lookup here returns null rather than a default string.
     */
    public static String getVersionName(Context context) {
        String versionname = null;
        try {
            versionname = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionname;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Uses the system-wide display metrics, so no Context is needed; for example, a 1080 by 2340
     * screen gives "1080*2340".
     */
    public static String getScreenResolution() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }


    /**
     * Any Throwable, whether from the settings read or from encodeData, yields "" instead of
     * propagating.
     */
    public static String getEncodedAndroidId(Context context) {
        String androidId = "";
        try {
            androidId = TCommon.encodeData(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
        }
        return androidId;
    }

    /**
     * Blocks the caller until the listener has appended a value, then returns that value. Returns
     * "" if the wait is interrupted first or the lookup throws.
     */
    public static String getEiAccount() {
        final StringBuilder builder = new StringBuilder("");
        final Object lock = new Object();
        final AtomicBoolean done = new AtomicBoolean(false);
        // Calling getEI while holding the lock means a listener answering on another thread blocks
        // at its own synchronized block until wait() below releases the lock, so its notify cannot
        // be lost. A listener answering on this same thread re-enters the monitor and sets done,
        // so the wait is skipped.
        synchronized (lock) {
            try {
                TCommon.getEI(new EIAccountManager.EiListener() {
                    @Override
                    public void a(String s) {
                        synchronized (lock) {
                            builder.append(s);
                            // Both the append and the notify run under the lock, so the woken
                            // caller cannot resume and read the builder until this block exits
                            // with the text already appended.
                            lock.notify();
                            done.set(true);
                        }
                    }
                });
            } catch (Exception ignore) {
                // no listener will answer: waiting would never end
                done.set(true);
            }
            // done is true here only when the listener already ran on this thread or getEI threw.
            // Otherwise wait() releases the lock and blocks with no timeout.
            if (!done.get()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    public static String getUuid() {
        String uuid = "";
        try {
            uuid = TCommon.getUUID();
        } catch (Throwable e) {
        }
        return uuid;
    }

    /**
     * Returns "" for a null context, or when any lookup step throws, including when the manifest
     * has no meta-data bundle. Returns null when the bundle exists but lacks the key, which is the
     * case getChannel tests for.
     */
    private static String readMetaData(Context ctx, String tag) {

        if (ctx == null) {
            return "";
        }
        try {
            PackageManager ctxPm = ctx.getPackageManager();

            PackageInfo ctxPi = ctxPm.getPackageInfo(ctx.getPackageName(), 0);

            ApplicationInfo ctxAi = ctxPm.getApplicationInfo(ctxPi.packageName, PackageManager.GET_META_DATA);
            Bundle ctxBu = ctxAi.metaData;

            return ctxBu.getString(tag);

        } catch (Exception e) {
            return "";
        }

    }

    /**
     * Tries the CHANNELKEY entry only when CHANNEL comes back null. An exception during the first
     * lookup yields "", which is returned without trying CHANNELKEY.
     */
    public static String getChannel(Context ctx) {

        String channel = readMetaData(ctx, "CHANNEL");

        if (channel == null) {

            channel = readMetaData(ctx, "CHANNELKEY");

        }
        return channel;
    }

    /**
     * Prefers the country mapped from the SIM's MCC. TextUtils.isEmpty treats null and "" alike,
     * so either one falls back to the default locale's country.
     */
    public static String getCountry(Context context) {
        String mccCountry = getMccCountry(context);
        if (TextUtils.isEmpty(mccCountry)) {
            mccCountry = Locale.getDefault().getCountry();
        }
        return mccCountry;
    }

    private static boolean isEmpty(CharSequence s) {
        if (s == null) {
            return true;
        }
        if (s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Mobile is classified first and Wi-Fi then overwrites it, so a device connected to both
     * reports "Wi-Fi". With neither connected, the literal string "null" is returned. A mobile
     * type outside the listed cases, such as value 20, gives "unknow type ,but the value is 20".
     */
    public static String getNetworkType(Context context) {
        String type = "null";
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info_m = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo info_wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info_m != null && info_m.isConnected()) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int networkType = telephonyManager.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    type = "3g";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    type = "2g";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4g";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    type = "unknow type ,but the value is " + networkType;
                    break;
            }
        }

        if (info_wifi != null && info_wifi.isConnected()) {
            type = "Wi-Fi";
        }
        return type;
    }

    /**
     * Returns the strings "true" or "false". An app carrying FLAG_UPDATED_SYSTEM_APP counts as a
     * system app even without FLAG_SYSTEM.
     */
    public static String isSystemApp(Context context) {

        try {
            String packageName = context.getPackageName();
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (hasSystemFlag(packageInfo) || hasUpdatedSystemFlag(packageInfo)) {
                return "true";
            } else {
                return "false";
            }
        } catch (PackageManager.NameNotFoundException e) {
            return "false";
        }

    }

    private static boolean hasUpdatedSystemFlag(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    private static boolean hasSystemFlag(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    /**
     * Reads the SIM's operator code and falls back to the registered network's code when the SIM
     * gives none. Any exception leaves the last value assigned, which starts as "".
     */
    private static String getSimOperator(Context context) {
        String code = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            code = tm.getSimOperator();
            try {
                if (isEmpty(code)) {
                    code = tm.getNetworkOperator();
                }
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return code;
    }

    /**
     * The first three digits are the MCC; for an operator code "310260", this looks up
     * MccTable.mccToCountry with 310. Codes shorter than three characters, a non-numeric prefix or
     * a lookup exception all return "".
     */
    public static String getMccCountry(Context context) {
        String code = getSimOperator(context);
        String mcc = "";
        if (!isEmpty(code) && code.length() >= 3) {
            try {
                mcc = code.substring(0, 3);
                return MccTable.mccToCountry.get(Integer.parseInt(mcc));
            } catch (Exception e) {
            }
        }
        return "";
    }

    /**
     * Everything after the three-digit MCC is taken as the MNC, and a length of at least 5 is
     * required. So "310260" gives "260", "46001" gives "01", and anything shorter gives "".
     */
    public static String getMncCode(Context context) {
        String code = getSimOperator(context);
        String mnc = "";
        if (!isEmpty(code) && code.length() >= 5) {
            mnc = code.substring(3, code.length());
        }
        return mnc;
    }

    /**
     * Falls back to the locale country when the SIM reports none, then upper-cases the result. An
     * exception returns whatever was assigned before it, which starts as "".
     */
    public static String getSimCountryIso(Context context) {
        String country = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = Locale.getDefault().getCountry();
            }
            if (country != null) {
                country = country.toUpperCase();
            }
        } catch (Exception e) {
        }

        return country;
    }

    /**
     * android.os.SystemProperties is reached by reflection. Because get(String) is static, the
     * Object passed to invoke is ignored. A missing class or method, any other failure, or a null
     * result all give "".
     */
    public static String getCurefProperty() {
        String curef = "";

        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object obj = new Object();
            Class<?>[] paramTypes = new Class<?>[]{
                    String.class
            };
            Method mt = cls.getMethod("get", paramTypes);
            Object returnObj = mt.invoke(obj, "ro.tct.curef");

            curef = returnObj == null ? "" : (String) returnObj;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return curef;
    }

    /**
     * Double quotes and backslashes each become a dash, so a name such as My"Pad\2 becomes
     * My-Pad-2. A null setting skips the replacement and is returned as is.
     */
    public static String getBluetoothName(Context context) {
        String blueName = "";
        try {
            blueName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            if (!TextUtils.isEmpty(blueName)) {
                blueName = blueName.replaceAll("\"", "-");
                blueName = blueName.replaceAll("\\\\", "-");
            }
        } catch (Exception e) {
        }
        return blueName;
    }

    /**
     * Makes the same reflective SystemProperties.get call as getCurefProperty, but for
     * ro.product.device, and gives "" on failure or a null result.
     */
    public static String getProductDevice(Context context) {

        String productDevice = "";
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Object obj = new Object();
            Class<?>[] paramTypes = new Class<?>[]{
                    String.class
            };
            Method mt = cls.getMethod("get", paramTypes);
            Object returnObj = mt.invoke(obj, "ro.product.device");

            productDevice = returnObj == null ? "" : (String) returnObj;

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return productDevice;
    }


    /**
     * false asks for the standard-time name even while daylight saving is in effect, and SHORT
     * asks for the abbreviated form.
     */
    public static String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }
}
