package com.meltavia.android.browser.web.ui.webview;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.briteria.framework.crypt.MD5;
import com.briteria.framework.log.NLog;
import com.briteria.framework.util.IOUtils;
import com.briteria.framework.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;

/**
 * WebView安全设置
 */

public class WebviewSecure {

    private static final String LOG_TAG = "WebviewSecure";

    private static final String FILE_SCHEME = "file";
    private static final String ASSET_PATH_PREFIX = "/android_asset/";
    /**
     * False unless set elsewhere; while false, every request passes through to the WebView
     * untouched.
     */
    public static boolean assetInterceptEnabled;

    public static void setupSecureView(Context activity, WebView webView) {

        // Downloads are not saved here; the listener opens the URL in another app. The remaining
        // lines only log the three contexts.
        webView.setDownloadListener(new WebviewDownloadListener(activity));

        Context app = activity.getApplicationContext();
        Context webContext = webView.getContext();
        NLog.verbose(LOG_TAG, "applicationContext class: %s, object: %s", app.getClass(), app);
        NLog.verbose(LOG_TAG, "webContext class: %s, object: %s", webContext.getClass(), webContext);
        NLog.verbose(LOG_TAG, "activity class: %s, object: %s", activity.getClass(), activity);
    }

    public static void handleSslError(Context activity, WebView webView, SslErrorHandler handler, SslError error) {
        // Every certificate problem cancels the request, so pages with SSL errors never load.
        handler.cancel();
    }

    private static class WebviewDownloadListener implements DownloadListener {

        /**
         * Weak so the listener does not keep the activity alive after it is destroyed.
         */
        final WeakReference<Context> contextRef;

        public WebviewDownloadListener(Context context) {
            super();
            contextRef = new WeakReference<>(context);
        }


        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            Context context = contextRef.get();

            if (context == null) {
                return;
            }
            Intent intent;
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);

            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                NLog.printStackTrace(e);
            }
        }
    }

    /**
     * 安全的保存文件名
     */
    public static String sanitizeFileName(String filename) {
        // Each of \ * ? : $ / ' " , ` ^ < > + becomes an underscore, so a:b?c becomes a_b_c. Null
        // or empty input gives an empty string.
        if (filename == null || filename.length() == 0) {
            return "";
        }
        return filename.replaceAll("\\\\|\\*|\\?|\\:|\\$|\\/|'|\"|,|`|\\^|<|>|\\+", "_");
    }

    private static String hashUrl(String url) {
        try {
            // Hex of the MD5 digest of the URL in UTF-8; null if hashing fails.
            return StringUtils.toHexString(MD5.digest(url, "utf-8"));
        } catch (Exception e) {
            return null;
        }
    }

    public static void debugOutputSource(Context context, String url, String html) {
        NLog.debug(LOG_TAG, "debugOutputSource url = %s", url);

        if (TextUtils.isEmpty(html)) {
            NLog.error(LOG_TAG, "no html content!");
            return;
        }

        // Writing needs WRITE_EXTERNAL_STORAGE; without it the dump is skipped with an error log.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            NLog.error(LOG_TAG, "no WRITE_EXTERNAL_STORAGE permission");
            return;
        }

        File baseDir = Environment.getExternalStorageDirectory();
        // Output goes to a fixed L1 folder under external storage, created with a single mkdir, so
        // its parent must already exist.
        File outputDir = new File(baseDir, "L1");
        if (!outputDir.exists()) {
            if (!outputDir.mkdir()) {
                NLog.error(LOG_TAG, "DEBUGGER > failed to mkdir");
                return;
            }
        }

        String fileName = null;
        int p = url.lastIndexOf("/");
        if (p >= 0) {
            String rawFileName = url.substring(p + 1);
            p = rawFileName.indexOf("?");
            if (p > 0) {
                rawFileName = rawFileName.substring(0, p);
            }

            p = rawFileName.lastIndexOf(".");
            if (p > 0) {
                fileName = rawFileName.substring(0, p);
            } else {
                fileName = rawFileName;
            }

            fileName = sanitizeFileName(fileName);
        } else {
            fileName = hashUrl(url);
        }

        File outputFile = new File(outputDir, fileName + "_source.html");

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(outputFile, false);
            stream.write(html.getBytes("utf-8"));
            NLog.info(LOG_TAG, "DEBUGGER > write source html to %s", outputFile);
        } catch (IOException e) {
            NLog.printStackTrace(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    private static String guessMimeType(String name) {
        // Matching is case-sensitive, and any other suffix is served as text/plain.
        if (name.endsWith(".html") || name.endsWith(".htm")) {
            return "text/html";
        }

        if (name.endsWith(".js")) {
            return "application/javascript";
        }

        if (name.endsWith(".png")) {
            return "image/png";
        }

        if (name.endsWith(".css")) {
            return "text/css";
        }

        return "text/plain";
    }

    /**
     * 用应用assets中的文件响应file:///android_asset/开头的请求
     */
    public static WebResourceResponse interceptAssetRequest(WebView view, String urlStr) throws MalformedURLException {
        if (!assetInterceptEnabled) {
            return null;
        }

        Uri url = Uri.parse(urlStr);

        String path = url.getPath();

        if (!url.getScheme().equalsIgnoreCase(FILE_SCHEME) || TextUtils.isEmpty(path) || !path.startsWith(ASSET_PATH_PREFIX)) {
            return null;
        }

        Context context = view.getContext();
        NLog.verbose(LOG_TAG, "load asset path: %s from context: %s", path, context);
        InputStream stream = openAsset(context, url);
        if (stream != null) {
            String mime = guessMimeType(path);
            // utf-8 is declared for every type, images included.
            return new WebResourceResponse(mime, "utf-8", stream);
        }

        return null;
    }

    private static InputStream openAsset(Context context, Uri url) {
        // Strips the first occurrence of the prefix to get the asset-relative path. A missing
        // asset yields null, so the request falls back to the WebView.
        String assetPath = url.getPath().replaceFirst(ASSET_PATH_PREFIX, "");
        try {
            return context.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
        } catch (IOException e) {
            NLog.warn(LOG_TAG, "Unable to open asset URL: " + url);
            return null;
        }
    }
}
