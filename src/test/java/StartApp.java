/*
 * Drives the app under Robolectric: a launch, then the chain of activities each screen starts, an
 * optional clipboard value and a list of taps. At the end it prints the visible texts of the final
 * screen and saves a PNG of it. start resolves the launcher activity, launch builds each activity
 * and idles the main looper, and follow moves the current controller along the intents that were
 * started. The controller returned by each step replaces the one held in start, so each tap
 * searches the screen last reached. Output lines begin with LAUNCH, STARTED, TAP, ACTIVITY, TEXT,
 * DESC or SCREEN.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a launcher would and reports the screen it ends on.
 * Not a test of the project (the name matches no Surefire include pattern, so `mvn test` skips it).
 * Run: mvn -q test -Dtest=StartApp [-Dstart.steps=5] [-Dstart.waitMs=3000]
 *      [-Dstart.qualifiers=w411dp-h891dp-xxhdpi] [-Dstart.out=target/screens]
 *      [-Dstart.tap=tv_agree_gdpr,...] (view ids tapped in turn, following what each starts,
 *      on the screen or else in its showing popup) [-Dstart.clipboard=text] (copied before the taps)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    // By default up to 5 started activities are followed per step, and 3000 ms of simulated
    // main-looper time pass after each launch or tap.
    int steps = Integer.getInteger("start.steps", 5);
    long waitMs = Long.getLong("start.waitMs", 3000);
    String qualifiers = System.getProperty("start.qualifiers", "");
    // Qualifiers are set before the first activity is built, so its resources resolve for that
    // screen shape, e.g. w411dp-h891dp-xxhdpi.
    if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);

    Application app = RuntimeEnvironment.getApplication();
    PackageManager pm = app.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);
    // The query is limited to the app's own package, and only the first match is launched.
    if (launchers.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
    intent.setClassName(app.getPackageName(), launchers.get(0).activityInfo.name)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    System.out.println("LAUNCH " + intent.getComponent().getClassName());
    ActivityController<? extends Activity> current = launch(intent, waitMs);

    current = follow(app, current, steps, waitMs);
    // The clipboard is filled after the first chain of screens settles and before any tap, so a
    // popup that reads the clipboard on focus sees the value.
    String clip = System.getProperty("start.clipboard");
    if (clip != null) {
      ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, clip));
    }
    // start.tap: ids of views to tap, one after the other, on the screens reached
    for (String id : System.getProperty("start.tap", "").split(",")) {
      // Splitting an empty property gives one empty id, which is skipped, as is the empty middle
      // of "a,,b".
      if (id.isEmpty()) continue;
      int viewId = app.getResources().getIdentifier(id, "id", app.getPackageName());
      View view = current.get().findViewById(viewId);
      PopupWindow popup = shadowOf(app).getLatestPopupWindow();
      // The screen is searched first; the latest popup is searched only when the screen lacks the
      // id and that popup is still showing.
      if (view == null && popup != null && popup.isShowing()) view = popup.getContentView().findViewById(viewId);
      if (view == null) throw new AssertionError("no view " + id + " on " + current.get());
      System.out.println("TAP " + id);
      view.performClick();
      // Idling after the click lets posted and delayed work of up to waitMs run before any started
      // activity is looked for.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
      current = follow(app, current, steps, waitMs);
    }

    Activity activity = current.get();
    System.out.println("ACTIVITY " + activity.getClass().getName()
        + (activity.isFinishing() ? " (finishing)" : ""));
    View root = activity.getWindow().getDecorView();
    StringBuilder texts = new StringBuilder();
    collectTexts(root, texts);
    System.out.print(texts);

    // A view that was never laid out has width or height 0, which Bitmap.createBitmap rejects, so
    // each side is at least 1 px.
    Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
        Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File dir = new File(System.getProperty("start.out", "target/screens"));
    dir.mkdirs();
    // The file is named after the activity class, so runs that end on the same screen overwrite
    // each other's PNG.
    File png = new File(dir, activity.getClass().getSimpleName() + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("SCREEN " + png.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
  }

  /** Follows the activities that the current one starts, up to steps of them. */
  private static ActivityController<? extends Activity> follow(Application app,
      ActivityController<? extends Activity> current, int steps, long waitMs) throws Exception {
    PackageManager pm = app.getPackageManager();
    for (int i = 0; i < steps; i++) {
      // Intents started by the activity are checked before those started through the application
      // context, and one intent is taken per loop turn.
      Intent next = shadowOf(current.get()).getNextStartedActivity();
      if (next == null) next = shadowOf(app).getNextStartedActivity();
      if (next == null) return current;
      if (next.getComponent() == null) {
        ResolveInfo ri = pm.resolveActivity(next, 0);
        // An implicit intent is resolved to a concrete class; when nothing resolves it, the walk
        // ends on the current screen.
        if (ri == null) { System.out.println("STARTED (unresolved, stays) " + next); return current; }
        next.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
      }
      // Only this app's activities can be built here; another app's activity ends the walk with
      // the current screen kept.
      if (!app.getPackageName().equals(next.getComponent().getPackageName())) {
        System.out.println("STARTED (other app, stays) " + next); return current;
      }
      System.out.println("STARTED " + next.getComponent().getClassName());
      ActivityController<? extends Activity> previous = current;
      // The previous activity is paused before the next one is built and stopped after it, and it
      // is destroyed only when it has called finish.
      previous.pause();
      current = launch(next, waitMs);
      if (previous.get().isFinishing()) previous.stop().destroy(); else previous.stop();
    }

    return current;
  }

  private static ActivityController<? extends Activity> launch(Intent intent, long waitMs) throws Exception {
    // The class is loaded by name and must extend Activity, or asSubclass throws
    // ClassCastException.
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    // setup takes the activity through create, start, post-create, resume and visible.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs)); // let posted/delayed work run
    return controller;
  }

  private static void collectTexts(View view, StringBuilder out) {
    // A view that is hidden, itself or through an ancestor, or that has no area on screen is
    // skipped together with its children.
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // An empty field reports its hint instead, so empty inputs still show what they ask for.
      if (text == null || text.length() == 0) text = ((TextView) view).getHint();
      if (text != null && text.length() > 0) {
        out.append("TEXT ").append(view.getClass().getSimpleName()).append(": ").append(text).append('\n');
      }
    } else if (view.getContentDescription() != null) {
      out.append("DESC ").append(view.getClass().getSimpleName()).append(": ")
          .append(view.getContentDescription()).append('\n');
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      // Depth-first in child order, so the output follows the layout tree.
      for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
    }
  }
}
