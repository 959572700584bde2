/*
 * Wraps a SubscribeListener: start and success are forwarded directly, and any failure becomes an
 * HttpResponseException with a localized message before it is passed on. The companion's
 * handleThrowable maps exception types to ERROR codes. For HTTP 401 it also clears the stored
 * account and posts a LoginTokenInvalidEvent, so other parts can react to the lost session.
 */
package com.pelvitec.lib.http

import com.google.gson.JsonParseException
import com.pelvitec.lib.R
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.LoginTokenInvalidEvent
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.utils.RxBus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import retrofit2.HttpException

open class NoCodeSubscribeListener<T : BaseResponse>(private val listener: SubscribeListener<T>) {
    open fun onStart() {
        listener.onStart()
    }

    open fun onSuccess(resp: T) {
        val response = HttpResponse<T>()
        response.status = HttpResponseStatus.Status.SUCCESS
        response.response = resp
        listener.onSuccess(resp)
    }

    /**
     * Logs the stack trace, then forwards the mapped exception rather than the original throwable.
     */
    open fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        val response = HttpResponse<T>()
        response.status = HttpResponseStatus.Status.FAILURE
        handleThrowable(throwable).apply {
            response.exception = this
            listener.onFailure(this)
        }
    }

    companion object {
        fun handleThrowable(throwable: Throwable) : HttpResponseException {
            // Checks run in order and the first match wins. TimeoutException and
            // SocketTimeoutException both map to TIMEOUT.
            val e : HttpResponseException = when {
                throwable is ConnectException -> HttpResponseException(HttpResponseException.ERROR.CONNECT.code,BaseApplication.INSTANCE.resources.getString(R.string.connect_error))
                throwable is SSLException -> HttpResponseException(HttpResponseException.ERROR.SSL.code,BaseApplication.INSTANCE.resources.getString(R.string.ssl_error))
                throwable is TimeoutException || throwable is SocketTimeoutException -> HttpResponseException(HttpResponseException.ERROR.TIMEOUT.code,BaseApplication.INSTANCE.resources.getString(R.string.timeout_error))
                throwable is UnknownHostException -> HttpResponseException(HttpResponseException.ERROR.HOST.code,BaseApplication.INSTANCE.resources.getString(R.string.host_error))
                throwable is JsonParseException -> HttpResponseException(HttpResponseException.ERROR.PARSE.code,BaseApplication.INSTANCE.resources.getString(R.string.parse_error))
                // HTTP errors keep the server status as the code, so a 404 becomes
                // HttpResponseException(404) with the generic network-error text.
                throwable is HttpException -> {
                    var msg : String = BaseApplication.INSTANCE.resources.getString(R.string.net_error)
                    // Only 401 triggers the logout side effects, and they run every time such an
                    // error is mapped.
                    if(throwable.code() == 401) {
                        AccountManager.clearUserInfo()
                        msg = BaseApplication.INSTANCE.resources.getString(R.string.token_invalid)
                        RxBus.post(LoginTokenInvalidEvent())
                    }
                    HttpResponseException(throwable.code(),msg)
                }
                else -> HttpResponseException(HttpResponseException.ERROR.UNKNOWN.code,throwable.message)
            }
            return e
        }
    }
}
