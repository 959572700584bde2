/*
 * Sits between a request and a SubscribeListener, turning a parsed body or a thrown error into a
 * success or failure call on the wrapped listener. Bodies are judged by their own code field.
 * Thrown errors go through handleThrowable, which maps each known exception type to an
 * HttpResponseException with a code and a localized message. Both paths treat 401 and 403 as an
 * expired login: they wipe the stored account data through AccountManager and post
 * LoginTokenInvalidEvent on RxBus.
 */
package com.pelvitec.lib.http

import android.util.Log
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

/**
 * The hooks are open, so a subclass that overrides one without calling super skips forwarding to
 * listener.
 */
open class ResponseSubscribeListener<Response : BaseResponse> constructor(private val listener: SubscribeListener<Response>) {
    open fun onStart() {
        listener.onStart()
    }

    /**
     * Codes 200 and 10001 both count as success. Any other code is reported as a failure carrying
     * the body's desc, including a null code, which falls to else and becomes 0.
     */
    open fun onSuccess(resp: Response) {
        val response = HttpResponse<Response>()
        when (resp.code) {
            200,10001 -> {
                response.status = HttpResponseStatus.Status.SUCCESS
                response.response = resp
                Log.e("onSuccess",resp.toString())
                listener.onSuccess(resp)
            }
            // The listener hears of the failure after account data is cleared but before the
            // invalid-login event is posted, so its handler already sees an empty AccountManager.
            401,403 -> {
                AccountManager.clearUserInfo()
                listener.onFailure(HttpResponseException(resp.code?:401,resp.desc))
                RxBus.post(LoginTokenInvalidEvent())
            }
            else -> {
                response.status = HttpResponseStatus.Status.FAILURE
                response.response = resp
                response.exception = HttpResponseException(resp.code?:0,resp.desc)
                listener.onFailure(response.exception!!)
            }
        }
    }

    /**
     * The raw throwable is never forwarded; the listener receives the mapped HttpResponseException
     * instead.
     */
    open fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        val response = HttpResponse<Response>()
        response.status = HttpResponseStatus.Status.FAILURE
        response.exception = handleThrowable(throwable)
        listener.onFailure(response.exception!!)
    }

    companion object {
        fun handleThrowable(throwable: Throwable): HttpResponseException {
            // Branches are checked in order and the first match wins. Anything not listed becomes
            // ERROR.UNKNOWN with the throwable's own message, which may be null.
            return when (throwable) {
                is ConnectException -> HttpResponseException(
                    HttpResponseException.ERROR.CONNECT.code,
                    BaseApplication.INSTANCE.resources.getString(R.string.connect_error)
                )
                is SSLException -> HttpResponseException(
                    HttpResponseException.ERROR.SSL.code,
                    BaseApplication.INSTANCE.resources.getString(R.string.ssl_error)
                )
                is TimeoutException, is SocketTimeoutException -> HttpResponseException(
                    HttpResponseException.ERROR.TIMEOUT.code,
                    BaseApplication.INSTANCE.resources.getString(R.string.timeout_error)
                )
                is UnknownHostException -> HttpResponseException(
                    HttpResponseException.ERROR.HOST.code,
                    BaseApplication.INSTANCE.resources.getString(R.string.host_error)
                )
                is JsonParseException -> HttpResponseException(
                    HttpResponseException.ERROR.PARSE.code,
                    BaseApplication.INSTANCE.resources.getString(R.string.parse_error)
                )
                is HttpException -> {
                    // Here the code is the HTTP status, and it is kept as the exception code. For
                    // example, a 404 keeps net_error with code 404, while a 401 wipes the account,
                    // posts the event and uses token_invalid. The listed four-digit codes get
                    // fixed messages instead.
                    var msg = BaseApplication.INSTANCE.resources.getString(R.string.net_error)
                    if(throwable.code() == 401 || throwable.code() == 403) {
                        AccountManager.clearUserInfo()
                        msg = BaseApplication.INSTANCE.resources.getString(R.string.token_invalid)
                        RxBus.post(LoginTokenInvalidEvent())
                    }else if (throwable.code()==1011){
                        msg = "用户名不存在"
                    }else if (throwable.code()==1006){
                        msg = "请发送验证码"
                    }else if (throwable.code()==1005){
                        msg = "验证码输入错误,请重新输入"
                    }else if (throwable.code()==1003){
                        msg = "请输入电话"
                    }else if (throwable.code()==1012){
                        msg = "未更新登录身份"
                    }else if (throwable.code()==1001){
                        msg = "用户账号不存在,请联系客服"
                    }
                    HttpResponseException(throwable.code(), msg)
                }
                else -> HttpResponseException(
                    HttpResponseException.ERROR.UNKNOWN.code,
                    throwable.message
                )
            }
        }
    }
}
