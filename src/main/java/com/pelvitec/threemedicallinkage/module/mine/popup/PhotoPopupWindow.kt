/*
 * Shows a bottom sheet with three choices and routes the user's tap to a ChangeAvatar listener.
 * Taking a photo or picking from the album calls the matching listener method and then closes the
 * popup, while cancel only closes it.
 */
package com.pelvitec.threemedicallinkage.module.mine.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import com.pelvitec.threemedicallinkage.R
import razerdp.basepopup.BasePopupWindow

class PhotoPopupWindow : BasePopupWindow, View.OnClickListener {

    /**
     * Stays null until setChangeAvatar is called, and the safe calls in onClick make a tap with no
     * listener just close the popup.
     */
    private var changeAvatar: ChangeAvatar? = null

    constructor(context: Context?): super(context) {
        setContentView(R.layout.popup_photo)
        setPopupGravity(Gravity.BOTTOM)
        setOutSideDismiss(true)
        //设置弹窗外部背景颜色
        val bgColor = ContextCompat.getColor(context!!, R.color.colorMask)
        setBackgroundColor(bgColor)
    }

    /**
     * Hooks all three buttons to this popup's own onClick, which tells them apart by view id.
     */
    override fun onViewCreated(contentView: View) {
        contentView.findViewById<View>(R.id.tvPhoto).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tvAlbum).setOnClickListener(this)
        contentView.findViewById<View>(R.id.tvCancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvPhoto -> {
                changeAvatar?.onPhoto()
                dismiss()
            }

            R.id.tvAlbum -> {
                changeAvatar?.onAlbum()
                dismiss()
            }

            R.id.tvCancel -> dismiss()

        }
    }

    interface ChangeAvatar {
        fun onPhoto()
        fun onAlbum()
    }

    fun setChangeAvatar(
        changeAvatar: ChangeAvatar?
    ) {
        this.changeAvatar = changeAvatar
    }

}
