/*
 * Reads the package version and manifest meta-data, and installs an APK. A path for an app that
 * carries the system flag goes through the pm command, and any other goes to the platform
 * installer. installApk checks the path and then picks one of those routes. runPmInstall collects
 * the command's error and standard output, and isInstallSuccess checks the last line of that text
 * for success. getMetaData keeps a single cached name and value pair that all callers share.
 */
package com.zalvilor.android.browser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.briteria.framework.log.NLog;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppUtil {
    private static final String TAG = "AppUtil";
    private static String cachedMetaValue = null;
    private static String cachedMetaName = null;

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    /**
     * Any exception is printed and swallowed, and the result is null in that case.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pi;
    }

    /**
     * Only one entry is cached. Reading "A", then "B", then "A" again reads the manifest a second
     * time for "A". A name with no value is never cached, so it is looked up on every call.
     */
    public static String getMetaData(Context context, String metaName) {
        if (cachedMetaValue != null && metaName.equals(cachedMetaName)) {
            return cachedMetaValue;
        }

        PackageManager packageManager = context.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA
            );
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(metaName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            NLog.error(TAG, "Could not read the name in the manifest file.");
            return null;
        }

        if (value != null) {
            cachedMetaValue = value.toString();
            cachedMetaName = metaName;
        }

        return value == null ? null : cachedMetaValue;
    }

    /**
     * Returns false for an empty path or a missing file. For a system app it returns the outcome
     * of pm. Otherwise it returns true once the installer is launched, which says nothing about
     * whether the install finished.
     */
    public static boolean installApk(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            NLog.error("ContextUtils", "download complete intent has no path param");
            return false;
        }

        File apkFile = new File(path);
        if (!apkFile.exists()) {
            NLog.error("ContextUtils", "file %s not exists", path);
            return false;
        }
        if (isSystemApp(context)) {
            return isInstallSuccess(path);
        }
        launchInstaller(context, apkFile);
        return true;
    }

    public static boolean isSystemApp(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Tests the FLAG_SYSTEM bit of the application flags.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * The -r flag tells pm to replace an existing install. The error stream is read to its end
     * before standard output. The result is the error text, a newline, then the output, or an
     * empty string if an exception occurs.
     */
    public static String runPmInstall(String apkPath) {
        String[] cmd = new String[] {
                "pm", "install", "-r", apkPath
        };

        String result = "";

        ProcessBuilder builder = new ProcessBuilder(cmd);
        InputStream errIn = null;
        InputStream in = null;
        Process process = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = builder.start();
            errIn = process.getErrorStream();
            int read;
            while ((read = errIn.read()) != -1) {
                baos.write(read);
            }
            // This separator keeps the output on its own line after the error text, which
            // isInstallSuccess relies on when it takes the last line.
            baos.write("\n".getBytes("utf-8"));

            in = process.getInputStream();
            while ((read = in.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            result = new String(data);

        } catch (Exception e) {
            NLog.printStackTrace(e);
        } finally {
            closeQuietly(errIn);
            closeQuietly(in);

            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Takes any type. Only Closeable and Cursor objects are closed; null and other types are
     * ignored, and an IOException is logged rather than thrown.
     */
    public static <T> void closeQuietly(T t) {
        if (t == null) {
            return;
        }

        try {
            if (t instanceof Closeable) {
                ((Closeable) t).close();
            } else if (t instanceof android.database.Cursor) {
                ((android.database.Cursor) t).close();
            }
        } catch (IOException e) {
            NLog.printStackTrace(e);
        }
    }

    /**
     * Example: with error text "W: x" and output "Success\n", the trimmed text is "W: x\nSuccess".
     * The text after the last newline is "Success", which matches regardless of case.
     */
    public static boolean isInstallSuccess(String apkPath) {
        String result = runPmInstall(apkPath);
        result = result.trim();

        int index = result.lastIndexOf("\n");
        if (index == -1) {
            return false;
        }

        result = result.substring(index + 1);

        return "success".equalsIgnoreCase(result);
    }

    public static void launchInstaller(Context context, File destFile) {
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From N on, a FileProvider content URI is used with read access granted to the installer.
        // The authority is the package name plus ".fileProvider", which has to match a provider
        // declared in the manifest. If building the URI throws, a file URI is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", destFile);
                installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } catch (Exception e) {
                installIntent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
            }
        } else {
            installIntent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive");
        }

        context.startActivity(installIntent);
    }
}
