package com.solmelix.uitl;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes bitmaps and image files to disk. Missing parent folders are created.
 */
public class BitmapSaver {

    private static final BitmapSaver INSTANCE = new BitmapSaver();

    private BitmapSaver() {
    }

    public static BitmapSaver getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the bitmap as PNG to path. Returns whether it was written.
     */
    public boolean save(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Same as save. */
    public boolean saveBitmap(Bitmap bitmap, String path) {
        return save(bitmap, path);
    }

    /**
     * Copies the image file at srcPath into dir under name and returns the new file's path, or
     * null when the copy failed.
     */
    public String saveImage(String srcPath, String name, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /** Same as saveImage. */
    public String saveToDirectory(String srcPath, String name, String dir) {
        return saveImage(srcPath, name, dir);
    }
}
