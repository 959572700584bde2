/*
 * Lazily builds the date picker dialog. The dialog's listener writes the picked date into one of
 * four time fields, chosen by activity.manage_time.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.widget.TextView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils

/**
 *日期选择弹窗，选中的时间写入当前选择的时间栏
 */
class ManageAddActivityTimePickerDialogClosure2(private val activity: ManageAddActivity) : () -> TimePickerDialog{
    /**
     * When CommonUtils.isBeforeNow rejects the date, the listener shows the set_data toast and
     * leaves every field unchanged.
     */
    override fun invoke(): TimePickerDialog {
        return TimePickerDialog(activity, activity.getString(R.string.choose_date),
        OnTimeSelectListener { date, v ->

            if (!CommonUtils.isBeforeNow(date)) {
                activity.toast(activity.getString(R.string.set_data))
                return@OnTimeSelectListener
            }

            // manage_time must be set before the pick is confirmed. Values 0 to 3 map to fields a
            // to d, and any other value writes nothing.
            when(activity.manage_time){
                // Each field gets the date formatted by DateFormatUtils.formatWithYMDHMS.
                0 -> activity.findViewById<TextView>(R.id.tv_select_time_a).text = DateFormatUtils.formatWithYMDHMS(date)
                1 -> activity.findViewById<TextView>(R.id.tv_select_time_b).text = DateFormatUtils.formatWithYMDHMS(date)
                2 -> activity.findViewById<TextView>(R.id.tv_select_time_c).text = DateFormatUtils.formatWithYMDHMS(date)
                3 -> activity.findViewById<TextView>(R.id.tv_select_time_d).text = DateFormatUtils.formatWithYMDHMS(date)
            }
        })
    }
}
