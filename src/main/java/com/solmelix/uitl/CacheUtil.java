package com.solmelix.uitl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String cache keyed by a URL or any other key. Each entry is one UTF-8 file in the app's cache
 * directory, named by the md5 of its key. The store is reached under several names: hasCache,
 * exists and has test for an entry; readCache, read, getCache and getString read it (null when
 * absent); saveCache, save and putString write it (data first, then key); remove, deleteCache and
 * clear delete it.
 */
public class CacheUtil {

    private static final String CACHE_DIR = "string_cache";

    private static File cacheFile(Context context, String key) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, getCacheKey(key));
    }

    public static boolean hasCache(Context context, String key) {
        return cacheFile(context, key).exists();
    }

    public static boolean exists(Context context, String key) {
        return hasCache(context, key);
    }

    public static boolean has(Context context, String key) {
        return hasCache(context, key);
    }

    public static String readCache(Context context, String key) {
        File file = cacheFile(context, key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static String read(Context context, String key) {
        return readCache(context, key);
    }

    public static String getCache(Context context, String key) {
        return readCache(context, key);
    }

    public static String getString(Context context, String key) {
        return readCache(context, key);
    }

    public static void saveCache(Context context, String data, String key) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile(context, key));
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    public static void save(Context context, String data, String key) {
        saveCache(context, data, key);
    }

    public static void putString(Context context, String data, String key) {
        saveCache(context, data, key);
    }

    public static void remove(Context context, String key) {
        File file = cacheFile(context, key);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteCache(Context context, String key) {
        remove(context, key);
    }

    public static void clear(Context context, String key) {
        remove(context, key);
    }

    /**
     * The lowercase hex md5 of the key, usable as a file name for any URL or path.
     */
    public static String getCacheKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The name with every character that a file name may not hold (path separators, the
     * reserved characters \ : * ? " < > | and whitespace) replaced by '_'.
     */
    public static String toFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
