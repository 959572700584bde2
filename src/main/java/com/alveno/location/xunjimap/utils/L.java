package com.alveno.location.xunjimap.utils;

import android.util.Log;

import com.alveno.location.xunjimap.XJLocationSDK;

/**
 * The SDK's log, written only in debug mode (XJLocationSDK.Configuration.debug).
 */
public class L {

    public static void d(String tag, String msg) {
        if (XJLocationSDK.debug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (XJLocationSDK.debug) Log.e(tag, String.valueOf(msg));
    }
}
