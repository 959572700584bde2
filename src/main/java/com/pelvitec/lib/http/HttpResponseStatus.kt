/*
 * Shared status contract for response holders, with a derived user-facing tip text for each
 * status.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.R
import com.pelvitec.lib.base.BaseApplication

interface HttpResponseStatus {
    enum class Status {
        START,SUCCESS,FAILURE,END
    }
    var status : Status
    var exception : Throwable?

    val statusTip : String get() {
        return when(this.status) {
            Status.START -> BaseApplication.INSTANCE.resources.getString(R.string.tip_start)
            Status.SUCCESS -> BaseApplication.INSTANCE.resources.getString(R.string.tip_success)
            // FAILURE shows the exception message, or an empty string when there is no exception
            // or no message.
            Status.FAILURE -> exception?.message ?: ""
            Status.END -> ""
        }
    }
}
