/*
 * Checks and requests Android runtime permissions and opens this app's permission settings screen.
 * Below API 23 (M) permissions are granted at install, so the checks report true and
 * requestPermissions reports false without asking. requestPermissions asks only for the denied
 * subset under REQUEST_CODE, whose answer reaches the activity's permission-result callback.
 * openAppSettings uses isIntentResolvable to choose between the custom manage-permissions action
 * and the standard app-details screen.
 */
package com.briteria.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.briteria.framework.log.NLog;

import java.util.ArrayList;

/**
 * Helpers to check and request runtime permissions.
 */
public class PermissionHelper {
    /**
     * Passed with every request, so the activity's onRequestPermissionsResult can tell this
     * helper's requests apart from others.
     */
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_PACKAGE_NAME = "android.intent.extra.tct.PACKAGE_NAME";
    /**
     * Used only after isIntentResolvable confirms some activity handles it, with
     * EXTRA_PACKAGE_NAME carrying this app's package.
     */
    public static final String ACTION_MANAGE_PERMISSIONS = "android.intent.action.tct.MANAGE_PERMISSIONS";

    private PermissionHelper() {
    }

    /**
     * If has storage permission
     */
    public static boolean hasStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * If has phone state permission.
     *
     * @param context the context to check with
     * @return whether the permission is granted
     */
    public static boolean hasPhoneStatePermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * If has permission
     */
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Returns false at the first denied permission; an empty array passes the loop and yields
        // true.
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Request permission
     */
    public static boolean requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // False here means no dialog was shown, because there is nothing to request before M.
            return false;
        }
        // Collects only denied permissions so already granted ones are not asked again; for
        // example, with two requested and one granted, the dialog lists one.
        ArrayList<String> needGrantedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(activity, permission)) {
                needGrantedPermissions.add(permission);
            }
        }
        if (!needGrantedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needGrantedPermissions.toArray(new String[needGrantedPermissions.size()]), REQUEST_CODE);
            // True means a system dialog is now pending and the outcome arrives later, not in this
            // return value.
            return true;
        }
        return false;
    }

    /**
     * Open the permission settings page of this app.
     *
     * @param context Context.
     */
    public static void openAppSettings(Context context) {
        Intent intent;
        if (isIntentResolvable(context, ACTION_MANAGE_PERMISSIONS)) {
            intent = new Intent(ACTION_MANAGE_PERMISSIONS);
            intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
        } else {
            Uri packageURI = Uri.parse("package:" + context.getPackageName());
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        }
        // A first start can throw, for example from a non-activity context; the retry adds
        // FLAG_ACTIVITY_NEW_TASK, and an exception from the retry is not caught.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            NLog.printStackTrace(e);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * @param context android context
     * @param action  the action that you want to check
     * @return whether this action can be resolved
     */
    public static boolean isIntentResolvable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        // resolveActivity returns null when no installed activity handles the action.
        return intent.resolveActivity(packageManager) != null;
    }
}
