/*
 * Creates a home screen shortcut to SplashActivity and tracks whether one already exists.
 * createShortcut first asks shortcutExists, which queries the launcher's favorites provider. That
 * provider's URI comes from getFavoritesUri, built from getLauncherAuthority,
 * findLauncherAuthority and getHomePackageName, and is cached statically. Separately,
 * isShortcutCreated and markShortcutCreated keep a SharedPreferences flag tied to whether the app
 * is on its first install or an update.
 */
package com.zalvilor.android.browser.shortcut;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.SplashActivity;
import com.zalvilor.android.browser.analytics.stat.OALogger;
import com.zalvilor.android.browser.util.StringUtil;
import com.zalvilor.android.browser.util.ToastUtil;
import com.briteria.framework.log.NLog;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 创建桌面快捷图标
 */
public class ShortCutUtils {

    static final String TAG = "ShortCutUtils";

    /**
     * Preferences file written by markShortcutCreated and read by isShortcutCreated.
     */
    private static final String SP_NAME = "SPACE_SHORTCUT_CONFIG_SP_NAME";
    /**
     * Flag used while lastUpdateTime still equals firstInstallTime, that is, the app has never
     * been updated.
     */
    private static final String KEY_FIRST_INSTALL_EXIST = "SHORTCUT_IN_FRIST_INSTALL_EXIST";
    private static final String KEY_APP_UPDATE_EXIST = "SHORTCUT_IN_APP_UPDATE_EXIST";
    /**
     * Holds the lastUpdateTime seen when the update flag was set. A later update changes
     * lastUpdateTime, so the flag stops counting.
     */
    private static final String KEY_APP_UPDATE_TIME = "SHORTCUT_APP_UPDATE_TIME";

    /**
     * 创建桌面图标
     *
     * @param icon         图标id
     * @param appNameResID 图标name id
     */
    @SuppressWarnings({"unchecked", "unused"})
    public static void createShortcut(Context context, int icon, int appNameResID, boolean showToast) {
        // Any failure is printed and swallowed, and in that case neither analytics event is sent.
        try {
            /* init the shortcut intent */
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // The label is used three ways: as the launcher title, as the existence check key, and
            // on O and later as the shortcut id.
            String name = context.getResources().getString(appNameResID);
            Intent shortcutIntent = new Intent(context, SplashActivity.class);
            shortcutIntent.setAction(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            shortcut.putExtra("duplicate", false); // Whether allow duplicate
            // icon
            Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                    .fromContext(context.getApplicationContext(), icon);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    iconResource);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    shortcutIntent);
            // If the favorites provider cannot be read, this returns false and creation goes
            // ahead.
            boolean exists = shortcutExists(context, name, shortcutIntent);
            if (!exists) {
                // From Android O launchers ignore the broadcast; the pin request is the way there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutManagerCompat.requestPinShortcut(context, new ShortcutInfoCompat.Builder(context, name)
                            .setIcon(IconCompat.createWithResource(context, icon)).setShortLabel(name)
                            .setIntent(shortcutIntent).build(), null);
                } else {
                    context.sendBroadcast(shortcut);
                }
                // Logged once the request is sent, not once the launcher confirms it; on O and
                // later the user may still decline the pin.
                OALogger.sendEvent("create_icon_success");
            } else {
                // showToast controls only the toast; the fail event is logged either way.
                if(showToast)
                    ToastUtil.showToast(context, R.string.shortcut_exist);
                OALogger.sendEvent("create_icon_fail");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getFavoritesUri always returns a non-empty URI, so this is computed once per process and
     * reused afterwards.
     */
    private static String cachedFavoritesUri;
    public static boolean shortcutExists(Context context, String appName, Intent shortcutIntent) {
        if (context == null || TextUtils.isEmpty(appName)) return false;
        boolean result = false;
        String favoritesUri = "";
        if (TextUtils.isEmpty(cachedFavoritesUri)) {
            cachedFavoritesUri = getFavoritesUri(context);
        }
        favoritesUri = cachedFavoritesUri;

        ContentResolver cr = context.getContentResolver();

        if (!TextUtils.isEmpty(favoritesUri)) {
            try {
                // Matching is by title alone, so any favorite with the same label counts as
                // existing, whatever its intent.
                Cursor c = cr.query(Uri.parse(favoritesUri), new String[] {
                                "title", "iconResource" }, "title=? ", new String[] { appName },
                        null);
                if (c != null && c.getCount() > 0) {
                    result = true;
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                // A query failure, such as a SecurityException when lacking the launcher's read
                // permission, leaves result false.
                NLog.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * 按权限名 com.android.launcher.permission.READ_SETTINGS 查找桌面的 authority
     *
     * @param context 上下文
     * @return authority
     */
    public static String getLauncherAuthority(Context context) {
        return findLauncherAuthority(context,
                "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Scans every installed package's providers for one guarded by the given permission, as either
     * its read or its write permission. It returns the first non-empty authority whose read
     * permission also ends in READ_SETTINGS, or "" if none matches.
     */
    public static String findLauncherAuthority(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        try {
            List<PackageInfo> packages = context
                    .getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packages == null) {
                return "";
            }
            for (PackageInfo pack : packages) {

                ProviderInfo[] providers = pack.providers;
                if (providers == null) continue;

                for (ProviderInfo provider : providers) {

                    if (name.equals(provider.readPermission)
                            || name.equals(provider.writePermission)) {
                        String authority = provider.authority;
                        // For example, a readPermission of "x.permission.READ_SETTINGS" passes the
                        // pattern, while "x.permission.WRITE_SETTINGS" does not.
                        if (!StringUtil.isEmpty(authority)
                                && Pattern.matches(".*READ_SETTINGS",
                                provider.readPermission)) {
                            return authority;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取第三方桌面包名
     *
     * @param context 上下文
     * @return 包名
     */
    public static String getHomePackageName(Context context) {
        // When several home apps exist and none is the default, resolution yields the system
        // chooser from the "android" package. That case is reported as "", like no match.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            if (resolveInfo.activityInfo.packageName.equals("android"))
                return "";
            return resolveInfo.activityInfo.packageName;
        }
        return "";
    }

    /**
     * 获取系统第三方桌面收藏夹URI
     *
     * @param context 上下文
     * @return 桌面收藏夹 ContentProvider URI
     */
    public static String getFavoritesUri(Context context) {
        // Tries the stock launcher permission first, then the current home package's own
        // permission, for example package p gives p + ".permission.READ_SETTINGS". Only then does
        // it fall back to a stock authority chosen by SDK level.
        String authority = getLauncherAuthority(context);
        if (authority == null || authority.trim().equals("")) {
            authority = findLauncherAuthority(context, getHomePackageName(context) + ".permission.READ_SETTINGS");
        }
        if (TextUtils.isEmpty(authority)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) // < 2.3
                authority = "com.android.launcher.settings";
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) // < 4.4
                authority = "com.android.launcher2.settings";
            else
                authority = "com.android.launcher3.settings";
        }
        return "content://" + authority + "/favorites?notify=true";
    }

    /**
     * 获取PackageInfo
     */
    public static PackageInfo getPackageInfo(Context context)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        return pm.getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * 获取应用安装时间
     */
    public static long getFirstInstallTime(Context context) {
        try {
            // Gives -1 when the package lookup fails.
            return getPackageInfo(context).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 获取应用最后更新时间
     */
    public static long getLastUpdateTime(Context context) {
        try {
            return getPackageInfo(context).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 是否第一次安装
     */
    public static boolean isFirstInstall(Context context) {
        boolean result = true;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageInfo(context);
            // Treated as a first install when the two timestamps are equal. Any update makes
            // lastUpdateTime differ, and a lookup failure also counts as a first install.
            return packageInfo.lastUpdateTime != packageInfo.firstInstallTime ? false : result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * 判断快捷键是否已经创建
     */
    @SuppressWarnings("deprecation")
    public static boolean isShortcutCreated(Context context) {
        boolean result = false;
        SharedPreferences sharePreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean isFirstInstall = isFirstInstall(context);
        if (isFirstInstall)
            result = sharePreferences.getBoolean(KEY_FIRST_INSTALL_EXIST, false);
        else {
            boolean in_update = sharePreferences.getBoolean(KEY_APP_UPDATE_EXIST, false);
            long sp_update_time = sharePreferences.getLong(KEY_APP_UPDATE_TIME, -1);
            NLog.info(TAG, "SP_Update_time %s ", sp_update_time);
            NLog.info(TAG, " getLastAppUpdateTime(context) %s ", getLastUpdateTime(context));
            // Both conditions must hold. For example, with stored time T1, an update moves
            // lastUpdateTime to T2, so the result is false and the shortcut counts as not created
            // after every update.
            result = in_update && sp_update_time == getLastUpdateTime(context);
        }

        return result;
    }

    /**
     * 添加快捷键存在的标记
     */
    @SuppressWarnings("deprecation")
    public static boolean markShortcutCreated(Context context) {
        SharedPreferences sharePreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePreferences.edit();
        boolean isFirstInstall = isFirstInstall(context);
        // Mirrors the branch in isShortcutCreated, so the flag written here is the one that method
        // later reads.
        if (!isFirstInstall) {
            editor.putBoolean(KEY_APP_UPDATE_EXIST, true);
            editor.putLong(KEY_APP_UPDATE_TIME, getLastUpdateTime(context));
        } else {
            editor.putBoolean(KEY_FIRST_INSTALL_EXIST, true);
        }
        // apply writes asynchronously and exists from GINGERBREAD; older versions use the
        // synchronous commit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
        // The result is always false and does not reflect whether the write succeeded.
        return false;
    }
}
