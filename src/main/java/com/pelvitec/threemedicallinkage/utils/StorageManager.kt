/*
 * Sets up doc and pic folders under the app's external files directory, or under the internal
 * files directory when getExternalFilesDir returns null. Until init runs, both paths are empty, so
 * isDocPathAvailable returns false and getPicPath returns "".
 */
package com.pelvitec.threemedicallinkage.utils

import android.content.Context
import java.io.File

/**
 * 应用存储目录：doc（日志等）、pic（拍照图片）
 */
object StorageManager {

    var docPath: String = ""
        private set
    private var picDir: String = ""

    fun init(context: Context) {
        val root = context.getExternalFilesDir(null) ?: context.filesDir
        docPath = File(root, "doc").path
        picDir = File(root, "pic").path
        File(docPath).mkdirs()
        File(picDir).mkdirs()
    }

    fun isDocPathAvailable(): Boolean {
        if (docPath.isEmpty()) return false
        val dir = File(docPath)
        // A missing folder is created again; the path counts as available only when it exists and
        // is writable.
        return (dir.exists() || dir.mkdirs()) && dir.canWrite()
    }

    fun getPicPath(): String = picDir
}
