/*
 * Handles the reply to a single-picture upload. It deletes the cached compressed file if one was
 * recorded, then sends the response to the listener's success or failure.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.UploadResponse
import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class BaseManagerUploadPictureClosure3(private val cachePath : AtomicReference<String?> , private val listener : SubscribeListener<BaseResponse>) : Consumer<UploadResponse> {

    override fun accept(response: UploadResponse) {
        if(cachePath.get() != null) {
            File(cachePath.get()!!).delete()
        }
        // Codes 200 and 10001 both count as success. A null code becomes 0 in the failure
        // exception.
        if(response.code == 200 || response.code == 10001) {
            listener.onSuccess(response)
        }else {
            listener.onFailure(HttpResponseException(response.code ?: 0 , response.desc))
        }
    }
}
