package com.tdpanda.npclib.www.util;

import android.content.Context;

import com.solmelix.uitl.NetworkUtil;

/** Network state. */
public class NetUitl {

    /** True when the device has a connected network. */
    public static boolean mNetIsAvailable(Context context) {
        return NetworkUtil.getInstance().isNetworkAvailable(context);
    }
}
