/*
 * An edit text that shows a delete icon at its end while it holds text, and clears itself when
 * that icon is tapped. Focus and text callbacks both go through setDeleteIconVisible, which swaps
 * the end compound drawable and records the state in showDeleteIcon. onTouchEvent reads that flag,
 * so taps clear the text only while the icon is shown. shake adds a side-to-side jiggle.
 */
package com.pelvitec.lib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = R.attr.editTextStyle) :
    AppCompatEditText(context, attrs, defStyle), View.OnFocusChangeListener, TextWatcher {
    private val deleteIcon: Drawable
    private var showDeleteIcon: Boolean = false

    init {
        val icon = ContextCompat.getDrawable(context, com.pelvitec.lib.R.drawable.cet_delete)
        deleteIcon = icon!!
        // setCompoundDrawables draws with the drawable's own bounds, so without these the icon
        // would have zero size.
        deleteIcon.setBounds(0, 0, deleteIcon.intrinsicWidth, deleteIcon.intrinsicHeight)

        setDeleteIconVisible(false)
        // The view registers itself; assigning another focus listener later would stop the icon
        // from following focus.
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        setDeleteIconVisible(hasFocus && !TextUtils.isEmpty(text))
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Unlike onFocusChange, this ignores focus, so typing or a programmatic text change shows
        // the icon even when the field is not focused.
        setDeleteIconVisible(!TextUtils.isEmpty(s))
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (showDeleteIcon && event != null && event.action == MotionEvent.ACTION_UP) {
            // 点击区域落在右侧删除图标上时清空内容
            if (event.x > width - paddingEnd - deleteIcon.intrinsicWidth && event.x < width - paddingEnd) {
                // Clearing fires onTextChanged with empty text, which hides the icon again.
                text = null
            }
        }
        return super.onTouchEvent(event)
    }

    private fun setDeleteIconVisible(show: Boolean) {
        val newIcon = if (show) deleteIcon else null
        // Start, top and bottom drawables are kept, falling back to the relative slots when the
        // absolute slot is empty; the end slot is always replaced by the icon or null.
        val c0 = compoundDrawables[0] ?: compoundDrawablesRelative[0]
        val c1 = compoundDrawables[1] ?: compoundDrawablesRelative[1]
        val c3 = compoundDrawables[3] ?: compoundDrawablesRelative[3]
        setCompoundDrawables(c0, c1, newIcon, c3)
        showDeleteIcon = show
    }

    fun shake(count: Float) {
        val translateAnimation =
            TranslateAnimation(0f, 10f, 0f, 0f)
        // CycleInterpolator swings the 10 px offset back and forth count times within the 500 ms;
        // for whole counts it ends where it started.
        translateAnimation.interpolator = CycleInterpolator(count)
        translateAnimation.duration = 500
        startAnimation(translateAnimation)
    }
}
