/*
 * Shows a centred dialog on the shared common layout whose closing rules depend on showLoading.
 * When it is true, the cancel button is hidden, and because outside taps and back presses never
 * dismiss this popup, confirm becomes the only exit. When it is false, which is the default,
 * cancel also closes the dialog without calling onConfirm.
 */
package com.pelvitec.threemedicallinkage.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class UpdatePopup : BasePopupWindow {

    private val onConfirm: () -> Unit


    constructor(context: Context?, title:String?,showLoading:Boolean = false,onConfirm: () -> Unit) : super(context) {
        this.onConfirm = onConfirm
        setContentView(onCreateContentView())

        // tvCancel is assigned by onViewCreated during setContentView; passing showLoading = true
        // sets it to GONE.
        tvCancel?.visibility = if(showLoading) View.GONE else View.VISIBLE
        tvDetail!!.text = title

        popupGravity = Gravity.CENTER
        setOutSideDismiss(false)
        setBackPressEnable(false)
    }

    private var tvCancel: TextView? = null
    private var tvDetail: TextView? = null

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_common)
    }

    override  fun onViewCreated(contentView: View) {
        tvDetail = contentView?.findViewById(R.id.tvDetail)
        tvCancel = contentView?.findViewById(R.id.tvCancel)
        tvCancel?.setOnClickListener {
            dismiss()
        }
        contentView?.findViewById<View>(R.id.tvConfirm)?.setOnClickListener {
            dismiss()
            onConfirm.invoke()
        }
    }
}
