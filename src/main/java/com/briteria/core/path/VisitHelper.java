package com.briteria.core.path;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;

import com.briteria.framework.log.NLog;

import java.util.Set;

/**
 * the usage of visit helper in Activity:
 * first: Intent intent = new Intent(ctx, xxActivity.class); VisitHelper.startTracedActivity(ctx,
 * intent); second: in onCreated, invoke VisitHelper.onActivityCreated(this)
 * third: in onStart, invoke VisitHelper.onActivityStarted(this)
 * <p/>
 * the usage of visit helper in Fragment:
 * first: the path id may be passed in the fragment arguments under EXTRA_VISIT_PATH;
 * second: in onCreated, invoke VisitHelper.onFragmentCreated(this) third: in onResume, invoke
 * VisitHelper.onFragmentResumed(this)
 */
@SuppressWarnings("unused")
public class VisitHelper {

    /**
     * Carries the int id of the caller's visit path to the started activity or fragment.
     */
    private static final String EXTRA_VISIT_PATH = "com.briteria.visit.EXTRA_VISIT_PATH";

    /**
     * The three flags below are read in onActivityCreated only when the activity starts a new
     * path, to pick its PathType.
     */
    private static final String EXTRA_FROM_NOTIFICATION = "com.briteria.visit.EXTRA_FROM_NOTIFICATION";

    private static final String EXTRA_FROM_PUSH = "com.briteria.visit.EXTRA_FROM_PUSH";

    private static final String EXTRA_FROM_BACKGROUND = "com.briteria.visit.EXTRA_FROM_BACKGROUND";

    /**
     * Shared by all callers; formatName fails until it is set.
     */
    private static VisitPathFormatter formatter;

    public static void setFormatter(VisitPathFormatter defaultFormatter) {

        formatter = defaultFormatter;
    }

    public static PendingIntent createPendingIntent(Context context, int requestCode, Intent intent,
            int flags) {

        return createPendingIntentWithPush(context, requestCode, intent, flags, false);
    }

    public static PendingIntent createPendingIntentWithPush(Context context, int requestCode,
            Intent intent, int flags, boolean fromPush) {

        // Modifies the caller's intent in place; a push intent carries both flags and is
        // classified as push.
        intent.putExtra(EXTRA_FROM_NOTIFICATION, true);
        if (fromPush) {
            intent.putExtra(EXTRA_FROM_PUSH, true);
        }

        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public static void startTracedActivity(Context context, Intent intent) {

        VisitManager manager = VisitManager.getInstance();

        // First the path that already contains context, then the id from the activity's own
        // intent.
        VisitPath path = manager.findPath(context);
        if (path == null && (context instanceof Activity)) {
            int pathId = ((Activity) context).getIntent().getIntExtra(EXTRA_VISIT_PATH,
                    VisitManager.INVALID_ID);
            if (pathId != VisitManager.INVALID_ID) {
                path = manager.getPath(pathId);
            }
        }

        // Without a live non-empty path no id is attached, so onActivityCreated treats the started
        // activity as coming from outside. Only Activity callers are logged.
        if (path != null && !path.isEmpty()) {
            intent.putExtra(EXTRA_VISIT_PATH, path.getPathId());
            context.startActivity(intent);
        } else {
            if (context instanceof Activity) {
                VLog.logError("this activity was not traced, why it happened!!!");
            }
            context.startActivity(intent);
        }
    }

    /**
     * 将当前的path通过Intent的extra保存, 新建的activity可以通过Intent的extra来查找到当前的
     */
    public static void attachPathExtra(Activity activity, Intent intent) {

        VisitManager manager = VisitManager.getInstance();

        VisitPath path = manager.findPath(activity);
        if (path == null) {
            int pathId = activity.getIntent().getIntExtra(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
            if (pathId != VisitManager.INVALID_ID) {
                path = manager.getPath(pathId);
            }
        }

        if (path != null && !path.isEmpty()) {
            intent.putExtra(EXTRA_VISIT_PATH, path.getPathId());
        }
    }

    public static void attachTraceExtras(Context context, Intent intent) {

        // Non-activity contexts get the background flag, so a new path opened there can be typed
        // background.
        if (context instanceof Activity) {
            attachPathExtra((Activity) context, intent);
        } else {

            // attach background to let path can capture is be invoke from background or
            // foreground
            intent.putExtra(EXTRA_FROM_BACKGROUND, true);
        }

    }

    public static void startActivityForResultTraced(Activity caller, Intent intent,
            int requestCode) {

        VisitManager manager = VisitManager.getInstance();

        VisitPath path = manager.findPath(caller);
        if (path == null) {
            int pathId = caller.getIntent().getIntExtra(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
            if (pathId != VisitManager.INVALID_ID) {
                path = manager.getPath(pathId);
            }
        }

        if (path != null && !path.isEmpty()) {
            intent.putExtra(EXTRA_VISIT_PATH, path.getPathId());
            caller.startActivityForResult(intent, requestCode);
        } else {
            // Unlike startTracedActivity, this logs the error for every caller and still starts
            // the activity.
            VLog.logError("this activity was not traced, why it happened!!!");
            caller.startActivityForResult(intent, requestCode);
        }
    }

    // ========================Activity=======================================================

    /**
     * Adds the created activity to its visit path, creating a new path when it was started
     * from outside.
     */
    public static void onActivityCreated(Activity activity) {

        final Intent intent = activity.getIntent();
        final Activity parentActivity = activity.getParent();
        ComponentName caller = null;
        String callerpkg = null;
        try {
            // Any exception is logged and leaves caller and callerpkg null.
            caller = ShareCompat.getCallingActivity(activity);
            callerpkg = ShareCompat.getCallingPackage(activity);
        } catch (Exception e) {
            NLog.printStackTrace(e);
        }

        VLog.logInfo(
                "onCreated call activity: %s, from package: %s, parent: %s, intent: %s",
                caller,
                callerpkg, parentActivity, intent);

        VisitManager manager = VisitManager.getInstance();

        // Outside when a calling package is known and differs from this app's package.
        boolean outside = !TextUtils.isEmpty(callerpkg) && !callerpkg.equals(activity.getPackageName());

        VisitPath path = null;
        // check direct parent, so that starts a sub activity path will be same.
        if (parentActivity != null) {
            // Only activities hosted inside a parent activity get this containment lookup; all
            // others go by the intent id.
            path = manager.findPath(activity);
        }

        if (null == path) {
            int pathId = intent.getIntExtra(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
            if (pathId != VisitManager.INVALID_ID) {

                // An id whose path was already destroyed (e.g. after the process was restarted)
                // leaves path null; a new path is then created for it as for an outside start.
                path = manager.getPath(pathId);
                outside |= path == null;
            } else {
                // no visit path attached, so it was not started from inside a traced path
                outside = true;
            }
        }

        // if does not contained, create one
        if (path == null && outside) {

            // out-side: have calling package and not same with current pkg name, or no visit path id
            // in-app : carries a visit path id that may already be destroyed

            String action = intent.getAction();
            Set<String> categories = intent.getCategories();
            PathType type = PathType.unknown;
            // Launcher launches: the history flag means recent, source bounds mean launcher,
            // neither means another app. Other launches: push beats notification beats background,
            // any other action means another app, and no action stays unknown.
            if (Intent.ACTION_MAIN.equals(action)
                    && categories != null
                    && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                // use source bound to distinguish launcher from other apps
                Rect sourceBound = intent.getSourceBounds();
                boolean fromRecent = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
                if (fromRecent) {
                    type = PathType.recent;
                } else if (sourceBound != null) {
                    type = PathType.launcher;
                } else {
                    type = PathType.thirdapp;
                }
            } else {

                boolean fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
                boolean fromPush = intent.getBooleanExtra(EXTRA_FROM_PUSH, false);
                boolean fromService = intent.getBooleanExtra(EXTRA_FROM_BACKGROUND, false);

                if (fromPush) {
                    type = PathType.push;
                } else if (fromNotification) {
                    type = PathType.notification;
                } else if (fromService) {
                    type = PathType.background;
                } else if (!TextUtils.isEmpty(action)) {
                    type = PathType.thirdapp;
                }
            }

            path = manager.createPath(type);
        }

        if (path != null) {
            path.push(activity);
        }
    }

    public static void onActivityStarted(Activity activity) {

        Intent intent = activity.getIntent();
        // Only the id from the intent is used, so an activity that opened its own path without an
        // id never calls leave.
        int pathId = intent.getIntExtra(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
        if (pathId != VisitManager.INVALID_ID) {

            VisitManager manager = VisitManager.getInstance();
            VisitPath path = manager.getPath(pathId);
            if (path != null) {
                path.leave(activity);
            }
        }
    }

    // =====================Fragment=========================================================

    /**
     * Adds the created fragment to the visit path of its activity or of its arguments.
     */
    public static void onFragmentCreated(Fragment fragment) {

        final FragmentActivity activity = fragment.getActivity();

        // A fragment not yet attached to an activity is ignored.
        if (activity == null) {
            return;
        }

        VisitManager manager = VisitManager.getInstance();

        VisitPath path = manager.findPath(activity);
        if (path == null) {
            // fall back to the path id passed in the arguments
            Bundle extras = fragment.getArguments();
            // containsKey guards the lookup; a stale id still yields null and the exception below.
            if (extras != null && extras.containsKey(EXTRA_VISIT_PATH)) {

                int pathId = extras.getInt(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
                path = manager.getPath(pathId);
            }
        }

        if (path != null) {
            path.push(fragment);
        } else {
            // A fragment needs a path from its activity or arguments; none is ever created for it
            // here.
            throw new IllegalStateException("fragment should not be first UI to path!");
        }
    }

    public static void onFragmentResumed(Fragment fragment) {

        VisitManager manager = VisitManager.getInstance();

        // Looks for the path holding the fragment itself, unlike onFragmentCreated, which looks up
        // the activity.
        VisitPath path = manager.findPath(fragment);
        if (path == null) {

            Bundle extras = fragment.getArguments();
            if (extras != null && extras.containsKey(EXTRA_VISIT_PATH)) {

                int pathId = extras.getInt(EXTRA_VISIT_PATH, VisitManager.INVALID_ID);
                path = manager.getPath(pathId);
            }
        }

        if (path != null) {
            path.leave(fragment);
        }
    }

    // =================================Common========================================================

    /**
     * Formats the visit path of the given view or fragment with the default formatter.
     */
    public static <T> String formatName(T viewOrFragment) {

        // setFormatter must be called before this.
        if (formatter == null) {
            throw new IllegalStateException("invalid default formatter!");
        }
        return formatNameWith(viewOrFragment, formatter);
    }

    /**
     * Formats the visit path of the given view or fragment; without a path its own name is returned.
     */
    public static <T> String formatNameWith(T viewOrFragment, VisitPathFormatter formatter) {

        if (viewOrFragment == null || formatter == null) {
            throw new IllegalArgumentException("params viewUI or formatter is null!");
        }

        VisitManager manager = VisitManager.getInstance();
        VisitPath path = manager.findPath(viewOrFragment);
        if (path == null) {
            // Without a path, a NamedSource's own name is used, otherwise the simple class name.
            return viewOrFragment instanceof NamedSource
                    ? ((NamedSource) viewOrFragment).getName()
                    : viewOrFragment.getClass().getSimpleName();
        }

        return path.formatPath(viewOrFragment, formatter);
    }

}
