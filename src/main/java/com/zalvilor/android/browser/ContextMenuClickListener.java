/*
 * Runs one row of the long-press menu on the hit's extra. onClick first closes the dialog and then
 * branches on the row id. Dial, email and map rows start other apps through a guarded
 * startActivity. Copy rows put the text on the clipboard. Tab and image rows go through the
 * Controller. Downloads wait for the storage permission the BrowserActivity asks for, while
 * wallpaper and share each fetch the image on a new thread.
 */
package com.zalvilor.android.browser;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView.HitTestResult;
import android.widget.Toast;

import com.briteria.framework.log.NLog;
import com.zalvilor.android.browser.util.NotificationUtils;
import com.zalvilor.android.browser.util.PermissionUtil;
import com.zalvilor.android.browser.util.ShareDownloadImage;
import com.zalvilor.android.browser.widget.DownloadStartToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Runs one row of the long-press menu (ContextMenuDialog) on the hit's extra (the number, address,
 * place, link or image URL) and closes the menu.
 */
public class ContextMenuClickListener implements View.OnClickListener {

    private static final String TAG = "ContextMenuClickListener";

    private final Context context;
    private final int itemId;
    private final HitTestResult hitTestResult;
    private final Controller controller;
    private final Dialog dialog;

    public ContextMenuClickListener(Context context, int itemId, int titleRes, HitTestResult hitTestResult,
                                    Controller controller, Dialog dialog) {
        this.context = context;
        this.itemId = itemId;
        this.hitTestResult = hitTestResult;
        this.controller = controller;
        this.dialog = dialog;
    }

    /** An image URI ends in an image file name, or is a data: image. */
    public static boolean isImageUri(Uri uri) {
        // Null gives false.
        if (uri == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same on every device locale.
        String text = uri.toString().toLowerCase(Locale.ROOT);
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        return text.startsWith("data:image/") || path.matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, so it closes even when there is nothing to act on.
        dialog.dismiss();
        String extra = hitTestResult == null ? null : hitTestResult.getExtra();
        if (extra == null) {
            return;
        }
        if (itemId == R.id.dial_context_menu_id) {
            // An ACTION_VIEW tel: URI opens the dialer with the number filled in; it doesn't place
            // the call.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + extra)));
        } else if (itemId == R.id.add_contact_context_menu_id) {
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            // The extra may be URI-encoded, so it is decoded before it fills the phone field.
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(extra));
            startActivity(intent);
        } else if (itemId == R.id.email_context_menu_id) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + extra)));
        } else if (itemId == R.id.map_context_menu_id) {
            // Encoding keeps spaces and & from breaking the query: "1 Main St" becomes
            // "q=1+Main+St".
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + URLEncoder.encode(extra))));
        } else if (itemId == R.id.copy_phone_context_menu_id || itemId == R.id.copy_mail_context_menu_id
                || itemId == R.id.copy_geo_context_menu_id) {
            copy(extra);
        } else if (itemId == R.id.copy_link_context_menu_id) {
            copy(extra);
            // Copying a link also shows a notification with the copied URL.
            NotificationUtils.showCopyNotification(context, extra);
        } else if (itemId == R.id.open_newtab_context_menu_id) {
            controller.openTab(extra);
        } else if (itemId == R.id.view_image_context_menu_id) {
            // The image opens in the current tab, replacing its page.
            controller.loadUrl(controller.getTabControl().getCurrentTab(), extra);
        } else if (itemId == R.id.save_link_context_menu_id || itemId == R.id.download_context_menu_id) {
            // Save-link and download both enqueue the URL with the download manager.
            download(extra);
        } else if (itemId == R.id.set_wallpaper_context_menu_id) {
            setWallpaper(extra);
        } else if (itemId == R.id.share_link_context_menu_id) {
            // The share row passes the URL to shareImage, which shares the image.
            shareImage(extra);
        }
    }

    private void startActivity(Intent intent) {
        try {
            // When no app handles the intent, the error is logged and nothing else happens.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            NLog.printStackTrace(e);
        }
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * Saves the link's target in Downloads through the system download manager, once the app may
     * write to external storage.
     */
    private void download(final String url) {
        // The context must be a BrowserActivity, since that activity owns the permission request
        // and its answer; any other context throws ClassCastException.
        BrowserActivity activity = (BrowserActivity) context;
        // The grant function runs only once the permission is granted, after the answer comes back
        // through BrowserActivity.
        activity.requestPermission(PermissionUtil.forActivity(activity)
                .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setGrantFunc(new PermissionUtil.Func() {
                    @Override
                    protected void invoke() {
                        // With no content disposition or MIME type, the file name is guessed from
                        // the URL alone.
                        String fileName = URLUtil.guessFileName(url, null, null);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                        // The system notification shows while downloading and stays after
                        // completion.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                        DownloadStartToast.showDownloadToast(context, fileName, Toast.LENGTH_LONG);
                    }
                }));
    }

    /** Fetches the image off the main thread and makes it the wallpaper. */
    private void setWallpaper(final String url) {
        // Network reads are not allowed on the main thread, so the fetch and decode run on a new
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream, even when decoding throws.
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it can't decode, and the wallpaper is
                    // then left as it was.
                    if (bitmap != null) {
                        WallpaperManager.getInstance(context).setBitmap(bitmap);
                    }
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                }
            }
        }).start();
    }

    /** ShareDownloadImage fetches and shares the image; a failed fetch is reported by a toast. */
    private void shareImage(final String url) {
        // The handler is bound to the main looper so the toast is shown on the UI thread; any
        // message it gets shows the toast.
        final Handler failureHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(context, R.string.share_image_failed, Toast.LENGTH_SHORT).show();
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The handler is handed over so a failure on this thread can reach the main
                // thread.
                ShareDownloadImage.getInstance().downloadBitmap(url, context, failureHandler);
            }
        }).start();
    }
}
