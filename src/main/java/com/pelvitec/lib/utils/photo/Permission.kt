/*
 * Checks the storage-write, camera and storage-read runtime permissions and asks for all missing
 * ones in a single request tagged with REQ_PERMISSION_CODE.
 */
package com.pelvitec.lib.utils.photo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.core.app.ActivityCompat

/**
 * 拍照及文件读写权限检查
 */
class Permission {
    companion object {
        /**
         * The grant outcome comes back through the activity's permission-result callback carrying
         * this request code, so a handler there has to compare against it.
         */
        const val REQ_PERMISSION_CODE = 0x100

        /**
         * Returns true when every permission is already granted, or when the device is below API
         * 23 where runtime grants don't apply; false means a request dialog was started and the
         * answer arrives later rather than in this return value.
         */
        fun checkPermission(activity: ComponentActivity): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissionList = mutableListOf<String>()

                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.CAMERA)
                }
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                }

                if (permissionList.size != 0) {
                    ActivityCompat.requestPermissions(activity, permissionList.toTypedArray(), REQ_PERMISSION_CODE)
                    return false
                }
            }
            return true
        }
    }
}
