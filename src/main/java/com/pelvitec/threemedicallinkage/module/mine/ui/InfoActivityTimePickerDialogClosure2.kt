/*
 * Builds a TimePickerDialog titled with the choose_date string. Its listener accepts only past
 * dates and writes them, formatted by DateFormatUtils.formatWithYMD, into the tv_info_birth view.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils

class InfoActivityTimePickerDialogClosure2(private val activity: InfoActivity) : () -> TimePickerDialog {
    override fun invoke(): TimePickerDialog = TimePickerDialog(activity, activity.getString(R.string.choose_date), OnTimeSelectListener { date, _ ->
        if (!CommonUtils.isBeforeNow(date)) {
            activity.toast(activity.getString(R.string.set_data))
            // A date that CommonUtils.isBeforeNow rejects only raises the set_data toast, and this
            // return skips the write so the field keeps its old text.
            return@OnTimeSelectListener
        }
        activity.findViewById<TextView>(R.id.tv_info_birth)?.text = DateFormatUtils.formatWithYMD(date)
    })
}
