/*
 * Converts dp and sp values to pixels using the display metrics of the given context. dip
 * truncates the result to an Int, while sp keeps the Float.
 */
package com.pelvitec.lib.utils

import android.content.Context
import android.util.TypedValue

/**
 * dp / sp 转像素
 */
object ScreenUtil {
    fun dip(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
    }

    fun sp(context: Context, sp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp.toFloat(), context.resources.displayMetrics)
    }
}
