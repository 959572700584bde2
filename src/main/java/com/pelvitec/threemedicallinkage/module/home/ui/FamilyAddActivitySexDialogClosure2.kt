/*
 * Creates the sex selection dialog for FamilyAddActivity when invoked, listing the sexList entries
 * under the sex hint title.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.widget.TextView
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.utils.sexList

internal class FamilyAddActivitySexDialogClosure2(private val activity: FamilyAddActivity) :
    () -> SelectDialog {
    override fun invoke(): SelectDialog {
        return SelectDialog(
            activity,
            title = activity.getString(R.string.family_hint_sex),
            selectList = sexList
        ) {
            // The view is looked up on each callback, and the value the dialog passes in becomes
            // the sex field's text.
            activity.findViewById<TextView>(R.id.tv_family_sex).text = it
        }
    }
}
