package com.solmelix.uitl;

import android.content.Context;

/**
 * Remembers ids under a prefix (for example a like already given to a video), stored as flags in
 * PrefsHelper under prefix + id.
 */
public class SpUtil {

    public static boolean contains(Context context, String prefix, String id) {
        return PrefsHelper.getInstance(context).getBoolean(prefix + id);
    }

    public static void put(Context context, String prefix, String id) {
        PrefsHelper.getInstance(context).setFlag(prefix + id);
    }
}
