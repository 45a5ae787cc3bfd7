/*
 * Checks both outcomes of pinning a launcher shortcut. A first run of SplashActivity pins exactly
 * one shortcut that starts it. When a launcher favorites provider already reports a row with the
 * requested title, createShortcut shows a toast and pins nothing. LauncherFavorites is registered
 * only in the second test, so no such provider answers in the first.
 */
package com.zalvilor.android.browser.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.zalvilor.android.browser.R;
import com.zalvilor.android.browser.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortCutUtilsTest {

    /** The launcher's favorites table, holding a shortcut with the asked title. */
    public static class LauncherFavorites extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Echoes the first selection argument back as the first column, so whatever title is
            // asked for is always found; the second column is an empty string. The call expects
            // exactly two projection columns and at least one selection argument, or building the
            // row throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{args[0], ""});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Pinned shortcuts are read from the ShortcutManager of the test's application, which
     * Robolectric rebuilds for each test, so the emptiness check in the second test sees nothing
     * left from the first.
     */
    private static List<ShortcutInfo> pinned() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void firstRunPinsShortcutToSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        List<ShortcutInfo> shortcuts = pinned();
        assertEquals(1, shortcuts.size());
        assertEquals("Private Browser", shortcuts.get(0).getShortLabel().toString());
        assertEquals(SplashActivity.class.getName(),
                shortcuts.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void existingShortcutGivesToast() {
        // The test relies on createShortcut querying this authority; registered under any other,
        // the provider would not answer and the toast assertion would fail.
        Robolectric.setupContentProvider(LauncherFavorites.class, "com.android.launcher3.settings");
        ShortCutUtils.createShortcut(RuntimeEnvironment.getApplication(), R.mipmap.ic_launcher_browser,
                R.string.app_privacy_name, true);
        assertEquals("The shortcut already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(pinned().isEmpty());
    }
}
