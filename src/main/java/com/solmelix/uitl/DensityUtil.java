package com.solmelix.uitl;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers: dp to pixel conversion, today's date, string, service, path, clipboard,
 * share and link helpers.
 */
public class DensityUtil {

    /** dp to px, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /** Same as dip2px. */
    public static int dp2px(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }

    /** Same as dip2px. */
    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Today's date as yyyyMMdd, used for daily keys, file names (the drawing history shows them as yyyy-MM-dd) and record dates. */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** A key prefix that changes each day: today's date followed by '_'. */
    public static String getPrefix() {
        return getDate() + "_";
    }

    /** Whether a service with this class name is running in the app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file path behind a content or file uri: the media DATA column for content uris, the path
     * itself for file uris; null when it cannot be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Turns a stored image reference into a file path: content:// uris are looked up, file://
     * uris lose their scheme, plain paths are returned as they are.
     */
    public static String resolvePath(Context context, String path) {
        if (path == null) {
            return null;
        }
        if (path.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
            return getPathFromUri(context, Uri.parse(path));
        }
        if (path.startsWith(ContentResolver.SCHEME_FILE + "://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }

    /** Puts the text on the clipboard. */
    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /** Opens the system share chooser, titled title, for a plain-text message. */
    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** Opens the url in a browser. */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Starts the installed app with this package name; nothing happens when it is not installed. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a deep link: an intent: uri or any scheme uri. Throws when it cannot be parsed or no
     * app handles it.
     */
    public static void openTarget(String target, Context context) throws Exception {
        Intent intent = Intent.parseUri(target, Intent.URI_INTENT_SCHEME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the app whose package name is target. When it is not installed the fallback url is
     * opened in a browser; with no fallback it throws ActivityNotFoundException.
     */
    public static void openTargetWithFallback(Context context, String target, String fallbackUrl) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(target);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (fallbackUrl != null) {
            openLink(context, fallbackUrl);
        } else {
            throw new ActivityNotFoundException("No app for " + target);
        }
    }
}
