/*
 * Error path of the multi-picture upload: deletes every cached file, then passes the throwable to
 * the listener.
 */
package com.pelvitec.lib.http

import io.reactivex.functions.Consumer
import java.io.File

internal class BaseManagerUploadPictureClosure8(private val cacheList : List<String> ,private val listener : SubscribeListener<BaseResponse>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        cacheList.forEach {
            File(it).delete()
        }
        listener.onFailure(e)
    }
}
