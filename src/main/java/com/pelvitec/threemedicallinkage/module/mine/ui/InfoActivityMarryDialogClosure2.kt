/*
 * Each call builds a new SelectDialog over infoMarryList, titled with the hint_info_marry string,
 * whose choice is copied as text into the tv_info_marry view.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.widget.TextView
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.utils.infoMarryList

class InfoActivityMarryDialogClosure2(private val activity: InfoActivity) : () -> SelectDialog {
    override fun invoke(): SelectDialog = SelectDialog(activity, activity.getString(R.string.hint_info_marry), infoMarryList) {
        activity.findViewById<TextView>(R.id.tv_info_marry).text = it
    }
}
