/*
 * Shows a bottom-anchored popup from the notice layout whose single wired button dismisses it and
 * then runs onConfirm. Tapping outside also closes it but skips the callback.
 */
package com.pelvitec.threemedicallinkage.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class NoticePopupWindow : BasePopupWindow {

    private val onConfirm: () -> Unit

    constructor(context: Context?,onConfirm: () -> Unit) : super(context) {
        this.onConfirm = onConfirm
        setContentView(onCreateContentView())

        popupGravity = Gravity.BOTTOM
        setOutSideDismiss(true)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_notice)
    }

    override  fun onViewCreated(contentView: View) {
        contentView?.findViewById<View>(R.id.tv_notice_confirm)?.setOnClickListener {
            // Dismiss comes first, so onConfirm runs only after the close has been requested.
            dismiss()
            onConfirm?.invoke()
        }
    }

}
