/*
 * Compresses a list of local image paths with Luban into the app cache directory, after first
 * telling the listener the upload has started.
 */
package com.pelvitec.lib.http

import com.pelvitec.lib.base.BaseApplication
import io.reactivex.functions.Function
import java.io.File
import top.zibin.luban.Luban

internal class BaseManagerUploadPictureClosure5(private val listener: SubscribeListener<BaseResponse>) : Function<List<String>,List<File>> {
    override fun apply(list: List<String>): List<File> {
        listener.onStart()
        return Luban.with(BaseApplication.INSTANCE).load(list).setTargetDir(BaseApplication.INSTANCE.cacheDir.path).get()
    }
}
