/*
 * Publishes request progress into a LiveData as one HttpResponse whose status moves through START,
 * SUCCESS or FAILURE. Each callback mutates the current value in place, or creates a new one, and
 * then posts it. Fields a callback does not set therefore keep their earlier values. If liveData
 * is null, posting does nothing.
 */
package com.pelvitec.lib.http

import androidx.lifecycle.MutableLiveData

open class ViewModelSubscribeListener<Resp : BaseResponse>(private val liveData: MutableLiveData<HttpResponse<Resp>>?) :
    SubscribeListener<Resp> {
    override fun onStart() {
        val value = liveData?.value ?: HttpResponse()
        value.status = HttpResponseStatus.Status.START
        liveData?.postValue(value)
    }

    override fun onSuccess(resp: Resp) {
        val value = liveData?.value ?: HttpResponse()
        value.status = HttpResponseStatus.Status.SUCCESS
        value.response = resp
        liveData?.postValue(value)
    }

    override fun onFailure(throwable: Throwable) {
        throwable.printStackTrace()
        val value = liveData?.value ?: HttpResponse()
        value.status = HttpResponseStatus.Status.FAILURE
        value.exception = throwable
        liveData?.postValue(value)
    }
}
