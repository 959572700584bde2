/*
 * Shows short toast messages through one shared Toast: the first call creates it, and later calls
 * replace its text and duration and show it again.
 */
package com.pelvitec.lib.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.pelvitec.lib.base.BaseApplication

object ToastUtil {
    /**
     * Null until the first call to show; after that the same instance is reused for every later
     * message.
     */
    private var toast: Toast? = null
    private val handler = Handler(Looper.getMainLooper())

    fun show(content: String) {
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.INSTANCE, content, Toast.LENGTH_SHORT)
        } else {
            toast?.setText(content)
            toast?.duration = Toast.LENGTH_SHORT
        }
        showToast()
    }

    private fun showToast() {
        toast?.show()
    }

}
