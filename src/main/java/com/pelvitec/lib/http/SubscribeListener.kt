/*
 * Callbacks for one request, each defaulting to doing nothing.
 */
package com.pelvitec.lib.http

interface SubscribeListener<Resp : BaseResponse> {
    fun onStart() {}
    fun onSuccess(resp: Resp) {}
    fun onFailure(throwable: Throwable) {}
}
