/*
 * Compresses one local image path with Luban into the app cache directory, telling the listener
 * the upload has started before the work begins.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.BaseApplication
import io.reactivex.functions.Function
import java.io.File
import top.zibin.luban.Luban

internal class BaseManagerUploadPictureClosure(private val listener: SubscribeListener<BaseResponse>) : Function<String,File> {
    override fun apply(it: String): File {
        listener.onStart()
        return Luban.with(BaseApplication.INSTANCE).load(it).ignoreBy(2048).setTargetDir(BaseApplication.INSTANCE.cacheDir.path).get()[0]
    }
}
