/*
 * Shows a centred confirm dialog with caller-supplied detail and confirm-button texts, which also
 * closes on an outside tap. setContentView in the constructor leads to onViewCreated, which binds
 * the text views and buttons before the texts are written. Cancel only dismisses, while confirm
 * dismisses and then runs onConfirm.
 */
package com.pelvitec.threemedicallinkage.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class AuthPopupWindow : BasePopupWindow {

    private val onConfirm: () -> Unit
    private var tvDetail: TextView? = null

    constructor(context: Context?, title:String?,confirm:String?,onConfirm: () -> Unit) : super(context) {
        this.onConfirm = onConfirm
        setContentView(onCreateContentView())

        // Both views must already have been found by onViewCreated here, or these !! calls throw.
        tvDetail!!.text = title
        tvConfirm!!.text = confirm

        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    private var tvConfirm: TextView? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_common)
    }

    override  fun onViewCreated(contentView: View) {
        tvDetail = contentView?.findViewById(R.id.tvDetail)
        contentView?.findViewById<View>(R.id.tvCancel)?.setOnClickListener {
            dismiss()
        }
        tvConfirm = contentView?.findViewById(R.id.tvConfirm)
        tvConfirm?.setOnClickListener {
            dismiss()
            onConfirm.invoke()
        }
    }
}
