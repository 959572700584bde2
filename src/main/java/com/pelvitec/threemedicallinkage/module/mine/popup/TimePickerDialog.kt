/*
 * Builds a time picker with a given title and fixed title, submit, cancel and header colors, and
 * hides the soft keyboard when it is created.
 */
package com.pelvitec.threemedicallinkage.module.mine.popup

import android.content.Context
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.CommonUtils

class TimePickerDialog : TimePickerBuilder {

    var context: Context?
    var title: String?

    constructor(context: Context?, title: String?, listener: OnTimeSelectListener?) : super(context, listener){
        // Stored before initUI, which reads both fields to style the picker.
        this.context = context
        this.title = title
        initUI()
        CommonUtils.hideSoftInputView(context!!)
    }

    private fun initUI() {
        setTitleText(title)
        // Each color is resolved through the stored context, which the non-null assertions require
        // to be present.
        setTitleColor(ContextCompat.getColor(context!!, R.color.color_333333))
        setSubmitColor(ContextCompat.getColor(context!!, R.color.color_0BC3B7))
        setCancelColor(ContextCompat.getColor(context!!, R.color.color_999999))
        setTitleBgColor(ContextCompat.getColor(context!!, R.color.white))
    }
}
