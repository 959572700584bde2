/*
 * Shows a bottom share sheet with two share targets and a cancel button. The listener passed
 * through setOnClickListener is read only when a target is tapped, so it may be set or replaced
 * after construction. With no listener set, a tap only dismisses, and tapping outside closes the
 * sheet without a callback.
 */
package com.pelvitec.threemedicallinkage.module.home.popup

import android.content.Context
import android.view.Gravity
import android.view.View

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class SharePopupWindow : BasePopupWindow {

    private var itemClickListener: OnClickListener? = null


    constructor(context: Context?) : super(context) {
        setContentView(onCreateContentView())
        popupGravity = Gravity.BOTTOM
        setOutSideDismiss(true)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share)
    }

    override  fun onViewCreated(contentView: View) {
        contentView?.findViewById<View>(R.id.tv_share_cancel)?.setOnClickListener {
            dismiss()
        }
        // tv_weixin maps to onWeixin and tv_family_dt maps to onWechat, and each dismisses the
        // sheet before calling the listener.
        contentView?.findViewById<View>(R.id.tv_weixin)?.setOnClickListener {
            dismiss()
            itemClickListener?.onWeixin()
        }
        contentView?.findViewById<View>(R.id.tv_family_dt)?.setOnClickListener {
            dismiss()
            itemClickListener?.onWechat()
        }
    }

    interface OnClickListener {
        fun onWeixin()
        fun onWechat()
    }

    fun setOnClickListener(listener: OnClickListener?) {
        itemClickListener = listener
    }
}
