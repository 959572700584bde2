/*
 * Error path of the single-picture upload: deletes the cached compressed file if one was recorded,
 * then hands the raw throwable to the listener.
 */
package com.pelvitec.lib.http

import io.reactivex.functions.Consumer
import java.io.File
import java.util.concurrent.atomic.AtomicReference

internal class BaseManagerUploadPictureClosure4(private val cachePath : AtomicReference<String?> , private val listener : SubscribeListener<BaseResponse>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if(cachePath.get() != null) {
            File(cachePath.get()!!).delete()
        }
        listener.onFailure(e)
    }
}
