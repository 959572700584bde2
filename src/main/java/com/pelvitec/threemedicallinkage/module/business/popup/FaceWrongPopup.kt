/*
 * Shows a centered popup whose text is a face-match message formatted from content, with two
 * buttons that report the match as wrong or correct. Each button calls its listener method and
 * then dismisses the popup; tapping outside also dismisses it, but without any callback.
 */
package com.pelvitec.threemedicallinkage.module.business.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.pelvitec.threemedicallinkage.R

import razerdp.basepopup.BasePopupWindow

class FaceWrongPopup(
    context: Context?, content: String?, onclick: OnClickListener
) : BasePopupWindow(context) {
    private var onclick: OnClickListener?
    private var tvDetail: TextView? = null

    init {
        this.onclick = onclick
        // If the layout lacks tv_face_detail, tvDetail stays null and the text assignment below
        // throws; with a null context the text is set to null instead.
        setContentView(onCreateContentView())
        // tvDetail is bound in onViewCreated, which runs during setContentView
        tvDetail!!.text = context?.getString(R.string.face_error_match, content)
        popupGravity = Gravity.CENTER
        setOutSideDismiss(true)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_face_wrong)
    }

    override fun onViewCreated(contentView: View) {
        tvDetail = contentView?.findViewById<TextView>(R.id.tv_face_detail)
        contentView?.findViewById<View>(R.id.tv_face_wrong)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The listener runs before dismiss, while the popup is still showing.
                    onclick?.onWrong()
                    dismiss()
                }
            })
        contentView?.findViewById<View>(R.id.tv_face_correct)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onclick?.onCorrect()

                    dismiss()
                }
            })
    }

    public interface OnClickListener {
        fun onWrong()

        fun onCorrect()

    }
}
