/*
 * Shows a centred dialog with a caller-supplied detail text, using the same layout as the auth
 * dialog but keeping the confirm button's layout text. setContentView in the constructor triggers
 * onViewCreated, which binds tvDetail and both buttons before the title is written. Confirm
 * dismisses and then runs onConfirm, while cancel or an outside tap only dismisses.
 */
package com.pelvitec.threemedicallinkage.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class CommonPopupWindow : BasePopupWindow {

    private val onConfirm: () -> Unit

    constructor(context: Context?,title:String?,onConfirm: () -> Unit) : super(context) {
        this.onConfirm = onConfirm
        setContentView(onCreateContentView())

        tvDetail!!.text = title

        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    private var tvDetail: TextView? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_common)
    }

    override  fun onViewCreated(contentView: View) {
        tvDetail = contentView?.findViewById(R.id.tvDetail)
        contentView?.findViewById<View>(R.id.tvCancel)?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tvConfirm)?.setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
    }
}
