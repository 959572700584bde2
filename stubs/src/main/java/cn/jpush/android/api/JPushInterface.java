// A small stand-in for JPush (cn.jpush.android), written from its callers: no push service here, it only records and logs.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) Log.d(TAG, "init " + context.getPackageName());
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        if (debugMode) Log.d(TAG, "setAlias seq=" + sequence + " alias=" + newAlias);
    }
}
