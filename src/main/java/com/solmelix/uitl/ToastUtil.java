package com.solmelix.uitl;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts. The duration may be a Toast constant or a time in milliseconds: LENGTH_LONG or
 * 3500 ms and more give a long toast, everything else a short one.
 */
public class ToastUtil {

    private static int toToastDuration(int duration) {
        return (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, toToastDuration(duration)).show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    /** Same as show with a string resource. */
    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    /** Same as show with a string resource. */
    public static void showToastRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    /** Same as show. */
    public static void showText(Context context, String text, int duration) {
        show(context, text, duration);
    }

    /** Same as show. */
    public static void showTextToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    /** Same as show. */
    public static void showToast(Context context, String text, int duration) {
        show(context, text, duration);
    }

    /** Same as show with a string resource. */
    public static void showToast(Context context, int resId, int duration) {
        show(context, resId, duration);
    }
}
