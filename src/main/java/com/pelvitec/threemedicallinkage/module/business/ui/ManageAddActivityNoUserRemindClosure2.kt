/*
 * Lazily builds the popup shown when no user is found. It shows the hint_user_nosearch text, and
 * its action opens UserAddActivity from the same activity.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow

/**
 *未找到用户时的提示弹窗
 */
class ManageAddActivityNoUserRemindClosure2(private val activity: ManageAddActivity) : () -> CommonPopupWindow{
    override fun invoke(): CommonPopupWindow{
        return CommonPopupWindow(activity, activity.getString(R.string.hint_user_nosearch)) {
            UserAddActivity.start(activity)
        }
    }
}
