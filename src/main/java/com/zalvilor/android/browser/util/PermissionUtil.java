/*
 * Wraps runtime permission requests in a fluent chain. forActivity returns a PermissionObject,
 * requestPermission(s) returns a PermissionRequestObject, its setters store callbacks, and request
 * asks only for the permissions that are not yet granted. The Activity must forward its own
 * onRequestPermissionsResult arguments to that same PermissionRequestObject, which checks the
 * request code and calls the result, rationale, deny or grant callback. Callbacks must be set
 * before request, because when everything is already granted the grant callback runs inside
 * request itself.
 */
package com.zalvilor.android.browser.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.briteria.framework.log.NLog;

import java.util.ArrayList;

public class PermissionUtil {

    public static PermissionObject forActivity(Activity activity) {
        return new PermissionObject(activity);
    }
    /**
     * Holds only the activity; each request method returns a new PermissionRequestObject bound to
     * it.
     */
    public static class PermissionObject {
        private Activity activity;
        PermissionObject(Activity activity) {
            this.activity = activity;
        }
        public PermissionRequestObject requestPermission(String permissionName) {
            return new PermissionRequestObject(activity, new String[]{permissionName});
        }
        public PermissionRequestObject requestPermissions(String... permissionNames) {
            return new PermissionRequestObject(activity, permissionNames);
        }
    }

    /**
     * Serves one request: request() rebuilds permissionNames and pendingPermissions, so reusing
     * the object keeps only the latest set for matching results.
     */
    public static class PermissionRequestObject {
        private static final String TAG = PermissionObject.class.getSimpleName();
        private Func grantFunc;
        private Func denyFunc;
        private Func2 resultFunc;
        private Func3 rationaleFunc;
        private String[] permissionNames;
        private Activity activity;
        private int requestCode;
        private ArrayList<SinglePermission> pendingPermissions;

        public PermissionRequestObject(Activity activity, String[] permissionNames) {
            this.activity = activity;
            this.permissionNames = permissionNames;
        }
        /**
         * Wraps each name in a SinglePermission and stores the code that the result must carry.
         * Example: asking for CAMERA and RECORD_AUDIO while CAMERA is already granted sends only
         * RECORD_AUDIO to the system dialog.
         */
        public PermissionRequestObject request(int requestCode) {
            this.requestCode = requestCode;
            int size = permissionNames.length;
            pendingPermissions = new ArrayList<>(size);
            for (String permissionName : permissionNames) {
                pendingPermissions.add(new SinglePermission(permissionName));
            }
            if (shouldRequestPermissions()) {
                NLog.log(TAG, "Asking for permission");
                ActivityCompat.requestPermissions(activity, permissionNames, requestCode);
            } else {
                NLog.log(TAG, "No need to ask for permission");
                if (grantFunc != null) {
                    grantFunc.invoke();
                }
            }
            return this;
        }
        /**
         * Works on a copy because removing entries from pendingPermissions while indexing it would
         * skip the element after each removal. permissionNames is then rebuilt in
         * pendingPermissions order, so grantResults[i] from the system matches
         * pendingPermissions.get(i). Returns true only when at least one permission remains.
         */
        private boolean shouldRequestPermissions() {
            boolean result = false;
            ArrayList<SinglePermission> pendingPermissionsCopy = new ArrayList<>(pendingPermissions);
            for (int i = 0; i < pendingPermissions.size(); i++) {
                SinglePermission singlePermission = pendingPermissions.get(i);
                if (ContextCompat.checkSelfPermission(activity, singlePermission.getName()) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // SinglePermission does not override equals, so remove(Object) matches by
                    // identity and removes exactly this entry from the copy.
                    pendingPermissionsCopy.remove(singlePermission);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        singlePermission.getName())) {
                    // The rationale check runs before the dialog opens; onRequestPermissionsResult
                    // later reads this flag to decide whether to call rationaleFunc.
                    singlePermission.setRationaleShown(true);
                }
            }
            pendingPermissions = pendingPermissionsCopy;
            permissionNames = new String[pendingPermissions.size()];
            for (int i = 0; i < pendingPermissions.size(); i++) {
                permissionNames[i] = pendingPermissions.get(i).getName();
            }
            if (pendingPermissions.size() != 0) {
                result = true;
            }
            return result;
        }
        public PermissionRequestObject setRationaleFunc(Func3 func) {
            this.rationaleFunc = func;
            return this;
        }
        public PermissionRequestObject setGrantFunc(Func grantFunc) {
            this.grantFunc = grantFunc;
            return this;
        }

        public PermissionRequestObject setDenyFunc(Func denyFunc) {
            this.denyFunc = denyFunc;
            return this;
        }

        public PermissionRequestObject setResultFunc(Func2 resultFunc) {
            this.resultFunc = resultFunc;
            return this;
        }

        /**
         * A set resultFunc replaces every other callback. Otherwise only the first denial is
         * reported: pending [A, B] with results [GRANTED, DENIED] calls rationaleFunc for B if B's
         * flag is set, then denyFunc once, and never grantFunc.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) {
            if (permissions == null || grantResults == null) {
                return;
            }
            if (this.requestCode == requestCode) {
                if (this.resultFunc != null) {
                    NLog.log(TAG, "Calling Results Func");
                    this.resultFunc.onResult(requestCode, permissions, grantResults);
                } else {
                    // Iterates up to the shorter of the two arrays, so a length mismatch cannot
                    // index past either one.
                    int reqSize = permissions.length > grantResults.length
                            ? grantResults.length : permissions.length;
                    for (int i = 0; i < reqSize; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (pendingPermissions.get(i).isRationaleShown() && rationaleFunc
                                    != null) {
                                NLog.log(TAG, "Calling Rational Func");
                                rationaleFunc.onRationale(pendingPermissions.get(i).getName());
                            }
                            if (denyFunc != null) {
                                NLog.log(TAG, "Calling Deny Func");
                                denyFunc.invoke();
                            } else {
                                NLog.log(TAG, "NUll DENY FUNCTIONS");
                            }
                            return;
                        }
                    }
                    if (grantFunc != null) {
                        NLog.log(TAG, "Calling Grant Func");
                        grantFunc.invoke();
                    } else {
                        NLog.log(TAG, "NUll GRANT FUNCTIONS");
                    }
                }
            }
        }
    }

    public static class SinglePermission {
        private String name;
        private boolean rationaleShown = false;
        private String message;
        public SinglePermission(String name) {
            this.name = name;
        }
        public SinglePermission(String name, String message) {
            this.name = name;
            this.message = message;
        }
        public boolean isRationaleShown() {
            return rationaleShown;
        }
        public void setRationaleShown(boolean rationaleShown) {
            this.rationaleShown = rationaleShown;
        }
        /**
         * Never returns null; an unset message comes back as "".
         */
        public String getMessage() {
            if (message == null) {
                return "";
            }
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * The callback types are abstract classes with protected methods, so callers implement them by
     * subclassing, for example with anonymous classes.
     */
    public abstract static class Func {
        protected abstract void invoke();
    }

    public abstract static class Func2 {
        protected abstract void onResult(int requestCode, String[] permissions,
                                         int[] grantResults);
    }

    public abstract static class Func3 {
        protected abstract void onRationale(String permission);
    }

    /**
     * Checks this app's own package through the PackageManager, so it works with any Context, not
     * only an Activity.
     */
    public static boolean hasPermission(Context context, String permissionName) {
        return context.getPackageManager()
                .checkPermission(permissionName, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
