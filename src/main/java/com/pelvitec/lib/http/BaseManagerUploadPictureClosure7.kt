/*
 * Handles the reply to a multi-picture upload by deleting every cached file, then reporting
 * success or failure to the listener.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.UploadResponse
import io.reactivex.functions.Consumer
import java.io.File

internal class BaseManagerUploadPictureClosure7(private val cacheList : List<String> , private val listener : SubscribeListener<BaseResponse>) : Consumer<UploadResponse> {
    override fun accept(response: UploadResponse) {
        cacheList.forEach {
            File(it).delete()
        }
        // Same rule as the single upload: 200 or 10001 succeed, and anything else fails.
        if(response.code == 200 || response.code == 10001) {
            listener.onSuccess(response)
        }else {
            listener.onFailure(HttpResponseException(response.code ?: 0 , response.desc))
        }
    }

}
