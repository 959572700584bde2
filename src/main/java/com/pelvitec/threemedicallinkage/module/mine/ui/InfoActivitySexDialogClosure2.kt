/*
 * Each call builds a new SelectDialog over infoSexList, titled with the hint_info_sex string, and
 * puts the chosen entry's text into the tv_info_sex view.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.widget.TextView
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.utils.infoSexList

class InfoActivitySexDialogClosure2(private val activity: InfoActivity) : () -> SelectDialog {
    override fun invoke(): SelectDialog = SelectDialog(activity, activity.getString(R.string.hint_info_sex), infoSexList) {
        activity.findViewById<TextView>(R.id.tv_info_sex).text = it
    }
}
