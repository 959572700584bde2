/*
 * Compresses images with Luban synchronously and writes the results into the app's cacheDir.
 * getFileList returns Luban's list as it comes. getFile takes the first result, or falls back to a
 * File for the original path (null becomes "") when nothing comes back.
 */
package com.pelvitec.lib.utils.photo

import android.content.Context
import java.io.File
import top.zibin.luban.Luban

/**
 * Luban 图片压缩（同步），压缩结果放在 cacheDir
 */
object LUbanUtil {
    fun getFileList(pathList: List<String>, context: Context): List<File> {
        return Luban.with(context)
            .load(pathList)
            .setTargetDir(context.cacheDir.path)
            .get()
    }

    fun getFile(path: String?, context: Context): File {
        val list = Luban.with(context)
            .load(path ?: "")
            .setTargetDir(context.cacheDir.path)
            .get()
        return if (list.isNotEmpty()) list[0] else File(path ?: "")
    }
}
