/*
 * Callback that passes the owning fragment's context, reached through
 * HomeFragmentCallRemindClosure2, to CommonUtils.setDocRingUp.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import com.pelvitec.threemedicallinkage.utils.CommonUtils

internal class CallRemindDocRingUp(private val owner: HomeFragmentCallRemindClosure2) : () -> Unit {
    override fun invoke() {
        CommonUtils.setDocRingUp(owner.fragment.requireContext())
    }

}
