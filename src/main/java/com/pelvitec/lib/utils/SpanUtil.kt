/*
 * Builds immutable price strings for text views in which the yuan sign placed before the amount is
 * drawn at 70% of the surrounding text size, while every other character keeps its normal size.
 */
package com.pelvitec.lib.utils

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan

/**
 * TextView的SpannableString工具类
 */
object SpanUtil {
    /**
     * 给SpannableString数字前面添加人民币符号
     */
    fun setMoneySymbol(price: String, showDivider: Boolean = false): SpannedString {
        val builder = SpannableStringBuilder()
        val span = RelativeSizeSpan(0.7f)
        // The start argument is read before append runs, so the span covers exactly the sign at
        // [0, 1); for "12.5" with showDivider true the result is "￥12.5/" with only the sign
        // shrunk.
        builder.setSpan(span, builder.length, builder.append("￥").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(price)
        if (showDivider) {
            builder.append("/")
        }

        return SpannedString(builder)
    }

    /**
     * 给SpannableString数字前面添加人民币符号，数字前要加的字符可自定义设置
     *
     * @param prefix 数字前要加的字符
     */
    fun setPrefixMoneyStr(prefix: String = "赚", price: String): SpannedString {
        val builder = SpannableStringBuilder()
        builder.append(prefix)
        val span = RelativeSizeSpan(0.7f)
        // The prefix shifts the sign's range by the prefix length: with the default one-character
        // prefix the span covers [1, 2), leaving the prefix at normal size.
        builder.setSpan(span, builder.length, builder.append("￥").length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append(price)
        return SpannedString(builder)
    }
}
