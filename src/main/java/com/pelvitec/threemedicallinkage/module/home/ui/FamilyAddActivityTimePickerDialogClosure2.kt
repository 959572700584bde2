/*
 * Creates the date picker for the birth field of FamilyAddActivity, titled with the choose-date
 * string.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.widget.TextView
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils

internal class FamilyAddActivityTimePickerDialogClosure2(private val activity: FamilyAddActivity) :
    () -> TimePickerDialog {
    override fun invoke(): TimePickerDialog =
        TimePickerDialog(activity, title = activity.getString(R.string.choose_date)) { date, _ ->
            if (!CommonUtils.isBeforeNow(date)){
                activity.toast(activity.getString(R.string.set_data))
                return@TimePickerDialog
            }
            // The safe call skips the write when the lookup yields null.
            activity.findViewById<TextView>(R.id.tv_family_birth)?.text = DateFormatUtils.formatWithYMD(date)
        }
}
