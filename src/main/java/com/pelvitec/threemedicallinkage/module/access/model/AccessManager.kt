/*
 * Wraps the authentication QR-code request. queryAbbreviation passes its four strings to the
 * service's queryAbbreviation and wraps the caller's listener in a ResponseSubscribeListener. It
 * hands both to the inherited subscribe and returns the resulting Disposable, so the caller can
 * cancel the request.
 */
package com.pelvitec.threemedicallinkage.module.access.model

import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.threemedicallinkage.module.access.entity.AccessResponse

import io.reactivex.disposables.Disposable

class AccessManager : BaseManager<AccessApi>(AccessApi::class.java) {

    /**
     * 生成认证二维码
     */
    fun queryAbbreviation(
        UUID: String,
        idcard: String,
        organizeLocation: String,
        name: String,
        listener: SubscribeListener<AccessResponse>
    ): Disposable = subscribe(
        apiService.queryAbbreviation(UUID, idcard, organizeLocation, name),
        ResponseSubscribeListener(listener)
    )
}
