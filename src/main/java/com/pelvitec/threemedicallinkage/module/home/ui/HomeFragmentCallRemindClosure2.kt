/*
 * Each call builds a new CommonPopupWindow with the fragment's context and the tv_mobile_doc text,
 * and passes it a CallRemindDocRingUp that reaches the fragment through this object.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow

internal class HomeFragmentCallRemindClosure2(val fragment: HomeFragment) : () -> CommonPopupWindow {
    override fun invoke(): CommonPopupWindow =
        CommonPopupWindow(
            fragment.context,
            fragment.getString(R.string.tv_mobile_doc),
            CallRemindDocRingUp(this)
        )
}
