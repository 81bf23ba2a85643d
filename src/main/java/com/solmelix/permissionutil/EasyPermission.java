package com.solmelix.permissionutil;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission requests in one chain:
 * {@code EasyPermission.with(activityOrFragment).requestCode(n).permissions(...).request()}.
 * Permissions already granted are reported at once to the host, when it is a
 * {@link PermissionCallback}; the others are asked from the user with the request code.
 */
public class EasyPermission {

    /**
     * What a host hears about its request. The names differ between hosts; each host overrides the
     * one it uses. onPermissionsGranted passes on to onPermissionGranted and onPermissionsResult to
     * onPermissionResult, so either spelling receives the same report.
     */
    public interface PermissionCallback {
        default void onPermissionsGranted(int requestCode, List<String> perms) {
            onPermissionGranted(requestCode, perms);
        }

        default void onPermissionGranted(int requestCode, List<String> perms) {
        }

        default void onPermissionsResult(int requestCode, List<String> perms) {
            onPermissionResult(requestCode, perms);
        }

        default void onPermissionResult(int requestCode, List<String> perms) {
        }

        default void onPermissionDenied(int requestCode, List<String> perms) {
        }
    }

    public static Builder with(Activity activity) {
        return new Builder(activity, null);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(null, fragment);
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private int requestCode;
        private String[] permissions = new String[0];

        private Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Same as requestCode. */
        public Builder addRequestCode(int requestCode) {
            return requestCode(requestCode);
        }

        public Builder permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Same as permissions. */
        public Builder permission(String[] permissions) {
            return permissions(permissions);
        }

        /**
         * Reports the granted permissions (and, on Android before 6, the whole list, which the
         * install granted) to the host, then asks for the rest.
         */
        public void request() {
            Context context = activity != null ? activity : fragment.getActivity();
            Object host = activity != null ? activity : fragment;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                granted.addAll(Arrays.asList(permissions));
            } else {
                for (String perm : permissions) {
                    if (granted.contains(perm) || denied.contains(perm)) {
                        continue;
                    }
                    if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                        granted.add(perm);
                    } else {
                        denied.add(perm);
                    }
                }
            }
            if (!granted.isEmpty() && host instanceof PermissionCallback) {
                PermissionCallback callback = (PermissionCallback) host;
                callback.onPermissionsGranted(requestCode, granted);
                callback.onPermissionsResult(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                String[] ask = denied.toArray(new String[0]);
                if (activity != null) {
                    ActivityCompat.requestPermissions(activity, ask, requestCode);
                } else {
                    fragment.requestPermissions(ask, requestCode);
                }
            }
        }
    }
}
