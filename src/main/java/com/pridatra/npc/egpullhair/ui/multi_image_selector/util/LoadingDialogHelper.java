/*
 * Holds one static LoadingDialog: showDialog creates and shows a new one, replacing the reference,
 * and dismissDialog dismisses the one created last.
 */
package com.pridatra.npc.egpullhair.ui.multi_image_selector.util;

import android.content.Context;

import com.pridatra.npc.egpullhair.view.LoadingDialog;

public class LoadingDialogHelper {

    private static LoadingDialog dialog;

    public static void showDialog(Context context, Object msg) {
        dialog = new LoadingDialog(context);
        dialog.show();
        dialog.hideMessage(msg);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
