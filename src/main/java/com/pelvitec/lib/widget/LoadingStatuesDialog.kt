/*
 * A status popup showing an icon and a message for loading, success or error. Users cannot dismiss
 * it by tapping outside or pressing back, so the caller has to dismiss it. One rotation built in
 * init spins the icon only in the loading state, and the success and error paths stop it before
 * swapping the image. The view references are set in onViewCreated; until that runs, the null
 * checks make the show methods skip the view updates but still show the popup.
 */
package com.pelvitec.lib.widget

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.pelvitec.lib.R
import razerdp.basepopup.BasePopupWindow

class LoadingStatuesDialog(context: Context) : BasePopupWindow(context) {
    private var imageView: ImageView? = null
    private var textView: TextView? = null
    /**
     * Turns from 0 to 359 degrees about the icon's own centre, at 0.5 of its width and height.
     */
    private val rotate: RotateAnimation = RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    init {
        rotate.interpolator = LinearInterpolator()
        rotate.duration = 1500
        // Repeats until cleared by stopRotate or onDismiss; one turn takes 1.5 s.
        rotate.repeatCount = Animation.INFINITE
        rotate.fillAfter = false

        setOutSideTouchable(false)
        setOutSideDismiss(false)
        setBackPressEnable(false)
        setAdjustInputMethod(false)
        setContentView(onCreateContentView())
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.dialog_progress)
    }

    override fun onViewCreated(contentView: View) {
        if (contentView != null) {
            imageView = contentView.findViewById(R.id.ivStatus)
            textView = contentView.findViewById(R.id.tvStatus)
        }
    }

    private fun startRotate() {
        if (imageView != null) {
            imageView!!.animation = rotate
            imageView!!.startAnimation(rotate)
        }
    }

    private fun stopRotate() {
        imageView?.clearAnimation()
    }

    override fun onDismiss() {
        // Clearing here keeps the endless rotation from running on after the popup is gone.
        if (imageView?.animation != null) {
            imageView?.clearAnimation()
        }
        super.onDismiss()

    }

    fun showLoading(content: String? = null) {
        if (imageView != null) {
            imageView!!.setImageResource(R.drawable.dialog_loading)
        }
        // A null content falls back to the loading string resource.
        textView?.text = content ?: context.resources.getString(R.string.loading)
        startRotate()
        showPopupWindow()
    }

    fun showSuccess(content: String) {
        stopRotate()
        textView?.text = content
        if (imageView != null) {
            imageView!!.setImageResource(R.drawable.dialog_success)
        }
        showPopupWindow()
    }

    fun showError(content: String) {
        stopRotate()
        textView?.text = content
        if (imageView != null) {
            imageView!!.setImageResource(R.drawable.dialog_error)
        }
        showPopupWindow()
    }
}
