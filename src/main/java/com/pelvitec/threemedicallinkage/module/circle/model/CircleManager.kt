/*
 * Exposes each circle request to callers as one call that pairs a CircleApi Observable with the
 * caller's listener. Every method builds the Observable from apiService, which BaseManager
 * provides for the CircleApi class passed to its constructor. It then wraps the listener in
 * ResponseSubscribeListener, hands both to subscribe and returns the resulting Disposable, so the
 * caller holds the handle for cancelling the request.
 */
package com.pelvitec.threemedicallinkage.module.circle.model

import com.pelvitec.lib.http.BaseManager
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.ResponseSubscribeListener
import com.pelvitec.lib.http.SubscribeListener
import com.pelvitec.threemedicallinkage.module.circle.entity.CirCommentResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.DictionaryResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalResponse
import io.reactivex.disposables.Disposable

class CircleManager : BaseManager<CircleApi>(CircleApi::class.java) {


    fun queryCircleInfo(
        title: String,
        listener: SubscribeListener<CircleResponse>
    ): Disposable {
        return subscribe(apiService.queryCircleInfo(title),
            ResponseSubscribeListener(listener))
    }

    /**
     * Hits the same endpoint as queryCircleInfo but filters by the post key instead of the title.
     */
    fun queryCircleDt(
        gkey: String,
        listener: SubscribeListener<CircleResponse>
    ): Disposable {
        return subscribe(apiService.queryCircleDt(gkey),
            ResponseSubscribeListener(listener))
    }

    fun queryCircleComment(
        gkey: String,
        listener: SubscribeListener<CirCommentResponse>
    ): Disposable {
        return subscribe(apiService.queryCircleComment(gkey),
            ResponseSubscribeListener(listener))
    }

    /**
     * key fills the resident field and circlekey fills the circle field. Both are Strings, so
     * swapping them still compiles but files the comment under the wrong keys.
     */
    fun insertCircleComment(
        key: String, circlekey: String, content: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        return subscribe(apiService.insertCircleComment(key, circlekey, content),
            ResponseSubscribeListener(listener))
    }

    fun insertCircleInfo(
        gkey: String, title: String, content: String, imgUrl: String,
        listener: SubscribeListener<BaseResponse>
    ): Disposable {
        // imgUrl is sent as the COVER query parameter.
        return subscribe(apiService.insertCircleInfo(gkey, title, content, imgUrl),
            ResponseSubscribeListener(listener))
    }

    fun selectCodeDictionaryList(
        listener: SubscribeListener<DictionaryResponse>
    ): Disposable {
        // The dictionary type is fixed here, so callers can only read the MEDICAL_COLUMN_TYPE
        // entries.
        return subscribe(
            apiService.selectCodeDictionaryList("MEDICAL_COLUMN_TYPE"),
            ResponseSubscribeListener(listener)
        )
    }

    fun queryMedicalInsuranceColumn(
        pageIndex: String, pageSize: String, subject: String, titles: String,
        listener: SubscribeListener<MedicalResponse>
    ): Disposable {
        return subscribe(
            apiService.queryMedicalInsuranceColumn(pageIndex, pageSize, subject),
            ResponseSubscribeListener(listener)
        )
    }

}
