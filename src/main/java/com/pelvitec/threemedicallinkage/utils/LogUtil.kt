/*
 * Thin wrapper around Android's Log that one global flag switches on or off. Each method logs only
 * while IS_LOG is true. A null message is replaced by "null error", which is always written at
 * error level.
 */
package com.pelvitec.threemedicallinkage.utils

import android.util.Log

import kotlin.jvm.JvmStatic

object LogUtil {
    /**
     * This is a mutable global switch. Setting it to false silences every method here at once.
     */
    var IS_LOG = true
    @JvmStatic
    fun e(aTag: String?, aLogInfo: String?) {
        if (IS_LOG && aLogInfo != null) {
            Log.e(aTag, aLogInfo)
        } else if (IS_LOG && aLogInfo == null) {
            Log.e(aTag, "null error")
        }
    }
    @JvmStatic
    fun i(aTag: String?, aLogInfo: String?) {
        if (IS_LOG && aLogInfo != null) {
            Log.i(aTag, aLogInfo)
        } else if (IS_LOG && aLogInfo == null) {
            Log.e(aTag, "null error")
        }
    }
    @JvmStatic
    fun w(aTag: String?, aLogInfo: String?) {
        if (IS_LOG && aLogInfo != null) {
            Log.w(aTag, aLogInfo)
        } else if (IS_LOG && aLogInfo == null) {
            Log.e(aTag, "null error")
        }
    }
    @JvmStatic
    fun d(aTag: String?, aLogInfo: String?) {
        if (IS_LOG && aLogInfo != null) {
            Log.d(aTag, aLogInfo)
        } else if (IS_LOG && aLogInfo == null) {
            Log.e(aTag, "null error")
        }
    }
    fun debug(aTag: String?, aLogInfo: String?) {
        if (IS_LOG && aLogInfo != null) {
            Log.e(aTag, aLogInfo)
        } else if (IS_LOG && aLogInfo == null) {
            Log.e(aTag, "null error")
        }
    }
}
