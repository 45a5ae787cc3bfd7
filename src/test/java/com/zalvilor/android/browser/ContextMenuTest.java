/*
 * Starts a BrowserActivity on a page through BrowserActivityTest.start and fakes a long press on
 * its WebView. It does this by giving the shadow a hit-test result and calling the registered
 * long-click listener by hand. It then inspects the menu dialog that appears and its effects:
 * clipboard, notification, new tab, download requests and permission requests. tearDown destroys
 * whatever start launched, so no activity carries over into the next test.
 */
package com.zalvilor.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The long-press menu of a page: its rows for a link or an image link, copy link (with its
 * notification), open in a new tab, and a download that asks for the storage permission first.
 */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    /**
     * The hit type and extra are what the listener reads to choose the menu rows; the newest
     * dialog is returned, so a menu must be used before the next press replaces it.
     */
    private Dialog longPress(WebView webView, int type, String extra) {
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(type);
        hit.setExtra(extra);
        shadowOf(webView).setHitTestResult(hit);
        // Robolectric's WebView engine does not run long presses: hand it to the listener as it would
        assertTrue(shadowOf(webView).getOnLongClickListener().onLongClick(webView));
        // The dialog is taken as the latest one the shadow recorded, which is the menu the
        // listener just showed.
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        BrowserActivityTest.destroyStarted();
    }

    @Test
    public void linkMenuCopiesAndOpensInNewTab() {
        BrowserActivity activity = BrowserActivityTest.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        Controller controller = activity.getController();
        WebView webView = controller.getCurrentWebView();

        Dialog menu = longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example/x");
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.copy_link_context_menu_id).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the link first in the primary clip and posts a notification whose text is
        // the link; the test reads that notification under id Integer.MIN_VALUE.
        assertEquals("http://b.example/x", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Notification copied = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Integer.MIN_VALUE);
        assertEquals("http://b.example/x", copied.extras.getString(Notification.EXTRA_TEXT));

        // Open in new tab adds a second tab that becomes current and loads the link.
        longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example/x")
                .findViewById(R.id.open_newtab_context_menu_id).performClick();
        assertEquals(2, controller.getTabControl().getTabs().size());
        assertEquals("http://b.example/x", shadowOf(controller.getCurrentWebView()).getLastLoadedUrl());

        // A tel: link still gets a menu, but without the new-tab row.
        Dialog unknownScheme = longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "tel:123");
        assertNull(unknownScheme.findViewById(R.id.open_newtab_context_menu_id));

        // in split screen the short menu keeps its own height
        shadowOf(activity).setInMultiWindowMode(true);
        Dialog split = longPress(webView, WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://b.example/x");
        // The dialog window's height attribute must remain WRAP_CONTENT in multi-window mode.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, split.getWindow().getAttributes().height);
    }

    @Test
    public void imageLinkGetsImageRowsOnlyWhenItsTargetIsAnImage() {
        BrowserActivity activity = BrowserActivityTest.start(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://a.example/"))).get();
        WebView webView = activity.getController().getCurrentWebView();
        // The image check ignores case and the query string, so cat.JPG?x=1 counts as an image.
        Dialog image = longPress(webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://a.example/p/cat.JPG?x=1");
        assertNotNull(image.findViewById(R.id.open_newtab_context_menu_id));
        // the download waits for the storage permission
        image.findViewById(R.id.download_context_menu_id).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // No DownloadManager request exists until the permission result arrives; granting it
        // through onRequestPermissionsResult then makes exactly one.
        assertEquals(0, downloads.getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads.getRequestCount());
        // An image link whose target is .html loses the download row but keeps the new-tab row.
        Dialog page = longPress(webView, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://a.example/page.html");
        assertNull(page.findViewById(R.id.download_context_menu_id));
        assertNotNull(page.findViewById(R.id.open_newtab_context_menu_id));
    }
}
