/*
 * Downloads an image over HTTP and opens the system share sheet for it. downloadBitmap fetches and
 * decodes the bytes and passes the bitmap to shareBitmap, which writes it to the cache folder and
 * shares it through a FileProvider URI. Failures reach the caller's Handler as
 * MSG_DOWNLOAD_FAILED. getInstance lazily creates one shared instance.
 */
package com.zalvilor.android.browser.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.zalvilor.android.browser.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareDownloadImage {

    private static ShareDownloadImage instance = null;
    private final int MSG_DOWNLOAD_FAILED = 0x6d;
    private static String[] SUPPORTED_FORMATS = {"jpg", "jpeg", "bmp", "png", "webp", "gif",
            "tiff", "svg", "dxf", "pcx", "emf", "wmf", "eps", "tga"};

    public ShareDownloadImage() {

    }

    public static ShareDownloadImage getInstance() {
        if (instance == null) {
            instance = new ShareDownloadImage();
        }
        return instance;
    }

    /**
     * Blocks on network I/O, so it must run off the main thread, where Android throws
     * NetworkOnMainThreadException. Connecting and reading each wait at most 5000 ms. It returns
     * null when the response is not 200 or the connection fails. An exception from shareBitmap
     * also sends the failure message, but the bitmap already decoded is still returned.
     */
    public Bitmap downloadBitmap(final String imgUrl, final Context context, final Handler mHandler) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            URL url = new URL(imgUrl);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);

            conn.connect();
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                //download success
                shareBitmap(bitmap, context, imgUrl);
            } else {
                mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        } catch (MalformedURLException e) {
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            e.printStackTrace();
        } catch (IOException e) {
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            e.printStackTrace();
        } catch (Exception e) {
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            e.printStackTrace();
        } finally {
            // Runs on every path, so the stream is closed and the connection dropped after
            // failures too.
            closeQuietly(is);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    private void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable c : closeables) {
                if (c != null) {
                    c.close();
                }
            }
        } catch (IOException e) {
            // ignore
        }
    }

    private void shareBitmap(Bitmap bitmap, Context context, String imgUrl) {
        String imgfix = imgUrl.substring(imgUrl.lastIndexOf(".") + 1).trim().toLowerCase();
        String imgextension = getImageExtension(imgfix);
        // The file name is fixed, so each share overwrites the previous image. The bytes are
        // always PNG, whatever the extension. The app's cache folder needs no storage permission.
        String path = context.getCacheDir().getPath() + "/SHAREPRICTURE." + imgextension;

        File file = new File(path);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        try {
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority must equal the one declared for the FileProvider in the manifest, and its
        // paths must cover the cache folder, otherwise getUriForFile throws
        // IllegalArgumentException. FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the
        // file.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.privatebrowser.incognito.securebrowsing.fileProvider", file));
        try {
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.choosertitle_sharevia)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats are tested in array order, so "jpg" is tried before "jpeg". A suffix such as
     * "png?v=2" returns "png" through contains, and unknown suffixes fall back to "jpg".
     */
    private String getImageExtension(String ext) {
        ext = ext.toLowerCase();

        for (String format : SUPPORTED_FORMATS) {
            if (ext.equals(format)) {
                return ext;
            } else if (ext.contains(format)) {
                return format;
            }
        }
        return "jpg";
    }
}
