/*
 * Shows a centred consent popup, inflated from popup_first, that the user cannot dismiss by
 * tapping outside or pressing back, and forwards its four buttons to an OnClickListener. The
 * decline and agree buttons close the popup before notifying the listener, while the agreement and
 * privacy links leave it open.
 */
package com.pelvitec.threemedicallinkage.module.login.popup

import android.content.Context
import android.view.Gravity
import android.view.View

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class FirstPopupWindow(context: Context, private var itemClickListener: OnClickListener?) :
        BasePopupWindow(context) {
    init {
        setPopupGravity(Gravity.CENTER)
        // With outside taps and back presses disabled, the popup closes from its own code only
        // through the two buttons that call dismiss.
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setContentView(onCreateContentView())
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_first)
    }

    override fun onViewCreated(contentView: View) {
        contentView?.findViewById<View>(R.id.tv_fir_no)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismiss()
                        itemClickListener?.onExit()
                    }
                })
        contentView?.findViewById<View>(R.id.tv_fir_agree)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismiss()
                        itemClickListener?.onAgree()
                    }
                })
        // No dismiss here, so the consent popup stays on screen while the listener handles the
        // tap; a null listener makes these taps do nothing.
        contentView?.findViewById<View>(R.id.tv_Agreement)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener?.onAgreement()
                    }
                })
        contentView?.findViewById<View>(R.id.tv_Privacy)?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        itemClickListener?.onPrivacy()
                    }
                })
    }

    interface OnClickListener {
        fun onExit()
        fun onAgree()
        fun onAgreement()
        fun onPrivacy()
    }

}
