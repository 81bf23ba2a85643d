/*
 * One lazily created shared instance serves all callers, and each call builds a fresh JSON string
 * from the package manager and the Build fields. Failures drop keys instead of throwing, so a
 * string is always returned.
 */
package com.pridatra.npc.egpullhair.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the "contentHeader" request header: a JSON object describing the calling client
 * (package, version, Android level, device).
 */
public class HeaderUtil {

    private static HeaderUtil instance;

    private HeaderUtil() {
    }

    /**
     * synchronized so two threads asking at once still create just one instance.
     */
    public static synchronized HeaderUtil getInstance() {
        if (instance == null) {
            instance = new HeaderUtil();
        }
        return instance;
    }

    public String getContentHeader(Context context) {
        JSONObject header = new JSONObject();
        try {
            String packageName = context.getPackageName();
            header.put("package", packageName);
            // The inner try means a failed package lookup drops only versionName and versionCode;
            // the device fields below are still written.
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                header.put("versionName", info.versionName);
                header.put("versionCode", info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            header.put("sdk", Build.VERSION.SDK_INT);
            header.put("release", Build.VERSION.RELEASE);
            header.put("brand", Build.BRAND);
            header.put("model", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // At worst, if every put failed, this is the empty object "{}".
        return header.toString();
    }
}
