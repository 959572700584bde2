/*
 * Opens the system image picker through ACTION_GET_CONTENT and waits for a result. A single pick
 * uses request code 100 and a multiple pick uses 101, so onActivityResult can tell the two apart.
 */
package com.pelvitec.lib.utils.photo

import android.app.Activity
import android.content.Intent

/**
 * 选择图片：单张 requestCode 100，多张 requestCode 101；结果由 Matisse.obtainPathResult(data) 读取
 */
object MatisseUtil {
    const val REQUEST_CODE_SINGLE = 100
    const val REQUEST_CODE_MULTIPLE = 101

    fun selectPic(activity: Activity) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, REQUEST_CODE_SINGLE)
    }

    fun selectPic(activity: Activity, maxCount: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1)
        activity.startActivityForResult(intent, REQUEST_CODE_MULTIPLE)
    }
}
