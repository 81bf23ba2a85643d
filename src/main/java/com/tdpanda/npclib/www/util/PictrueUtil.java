package com.tdpanda.npclib.www.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.solmelix.uitl.BitmapSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Saving pictures where the user can find them on Android Q and later (scoped storage): the picture is copied
 * into the app's own Pictures folder, which needs no storage permission, and is then published to the
 * gallery through MediaStore.
 */
public class PictrueUtil {

    /**
     * Copies the picture at src into the app's external Pictures folder under fileName.
     * Returns the copy's absolute path, or null when src cannot be copied.
     */
    public String saveSignImageBox(Context context, String src, String fileName) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return BitmapSaver.getInstance().saveImage(src, fileName, dir.getPath());
    }

    /**
     * Adds the picture file to the device's gallery (MediaStore images, Pictures folder) and returns its
     * content Uri, or null when it could not be added.
     */
    public static Uri insertImage(Context context, File file) {
        ContentResolver resolver = context.getContentResolver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(file.getName()));
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = null;
            InputStream in = null;
            OutputStream out = null;
            try {
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                in = new FileInputStream(file);
                out = resolver.openOutputStream(uri);
                if (out == null) {
                    throw new IOException("no output stream for " + uri);
                }
                copy(in, out);
                out.close();
                out = null;
                values.clear();
                values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
                return uri;
            } catch (Exception e) {
                LogUtil.LogError("PictrueUtil", "insert " + file + " -> " + e);
                if (uri != null) {
                    resolver.delete(uri, null, null);
                }
                return null;
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
        try {
            String url = MediaStore.Images.Media.insertImage(resolver, file.getAbsolutePath(), file.getName(), null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return url == null ? null : Uri.parse(url);
        } catch (Exception e) {
            LogUtil.LogError("PictrueUtil", "insert " + file + " -> " + e);
            return null;
        }
    }

    private static String mimeTypeOf(String name) {
        String lower = name.toLowerCase(Locale.US);
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".gif")) {
            return "image/gif";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
