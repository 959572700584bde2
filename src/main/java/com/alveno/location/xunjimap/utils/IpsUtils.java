package com.alveno.location.xunjimap.utils;

import android.provider.Settings;

import com.alveno.location.R;
import com.alveno.location.xunjimap.XJLocationSDK;

public class IpsUtils {
    /** walking speed, metres a minute */
    private static final int WALK_SPEED = 60;

    /** The walking time for [distance] metres, e.g. "约3分钟". */
    public static String getDistanceTime(int distance) {
        int minutes = Math.max(1, (int) Math.ceil(distance / (double) WALK_SPEED));
        return XJLocationSDK.context.getString(R.string.ipsmap_walk_minutes, minutes);
    }

    /** This device's id (Settings.Secure.ANDROID_ID). */
    public static String getDeviceID() {
        return Settings.Secure.getString(XJLocationSDK.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
