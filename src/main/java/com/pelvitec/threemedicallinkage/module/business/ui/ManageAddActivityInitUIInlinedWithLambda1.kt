/*
 * Handles taps on the image upload grid. Only a tap on the add tile does anything: it asks
 * ManageAddActivity for the READ_EXTERNAL_STORAGE permission, hands it a picker lambda plus
 * PermissionDeniedAction, and the lambda opens MatisseUtil's picture picker.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.Manifest
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvitec.lib.utils.photo.MatisseUtil
import com.pelvitec.threemedicallinkage.module.circle.adapter.UploadImageAdapter
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity

/**
 * @Description: 图片上传选择
 */
class ManageAddActivityInitUIInlinedWithLambda1(
    private val uploadAdapter: UploadImageAdapter,
    private val activity: ManageAddActivity
) : OnItemClickListener {

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Taps on image tiles are ignored here; only the TYPE_ADD entry starts a selection.
        if (uploadAdapter.data[position].itemType == UploadUIEntity.TYPE_ADD) {
            activity.requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                {
                    // The picker limit is maxCount minus the tapped index. With maxCount 9 and the
                    // add tile at position 3, the limit passed is 6.
                    MatisseUtil.selectPic(
                        activity,
                        uploadAdapter.maxCount - position
                    )
                }, PermissionDeniedAction
            )
        }
    }

}
