package com.alveno.location.xunjimap.utils;

import android.content.Context;

public class Constants {

    /** The host app's name (its label), as the SDK reports it. */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
