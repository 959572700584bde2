/*
 * Shows short toasts through XJLocationSDK.context, so XJLocationSDK.init must already have set
 * that context.
 */
package com.alveno.location.xunjimap.utils;

import android.widget.Toast;

import com.alveno.location.xunjimap.XJLocationSDK;

/**
 * Short toasts on the SDK's context.
 */
public class T {

    public static void showShort(int resId) {
        Toast.makeText(XJLocationSDK.context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(String message) {
        Toast.makeText(XJLocationSDK.context, message, Toast.LENGTH_SHORT).show();
    }
}
