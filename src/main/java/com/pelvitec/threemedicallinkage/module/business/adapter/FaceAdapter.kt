/*
 * Binds each FaceListResult to an item_face_list row. It fills three text views from
 * OPERATOR_USER_NAME, OPERATOR_ID_CARD and VERIFY_TIME, and loads the photo into the avatar view
 * through ImageUtils.
 */
package com.pelvitec.threemedicallinkage.module.business.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.FaceListResult
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class FaceAdapter : BaseQuickAdapter<FaceListResult, BaseViewHolder>(R.layout.item_face_list) {

    override fun convert(holder: BaseViewHolder, item: FaceListResult) {
        holder
            .setText(R.id.tv_face_name, item.OPERATOR_USER_NAME)
            .setText(R.id.tv_face_phone, item.OPERATOR_ID_CARD)
            .setText(R.id.tv_face_time, item.VERIFY_TIME)

        // A null PHOTO_PATH is replaced by an empty string, so loadAvatarImage always receives a
        // non-null path.
        ImageUtils.loadAvatarImage(
            context, holder.getView<ImageView>(R.id.iv_face_avatar), item.PHOTO_PATH ?: ""
        )
    }
}
