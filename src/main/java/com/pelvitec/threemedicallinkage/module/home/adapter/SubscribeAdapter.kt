/*
 * Lists subscribable organizations with name, description, level and a large photo loaded through
 * ImageUtils.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResult
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class SubscribeAdapter
    : BaseQuickAdapter<SubscribeListResult, BaseViewHolder>(R.layout.item_subscribe){
    override fun convert(holder: BaseViewHolder, item: SubscribeListResult) {
        // A null orgDesc shows a fixed default label instead; the level view is hidden when
        // orgLevelName is null or empty.
        holder.setText(R.id.tv_sub_hospital,item.orgName)
            .setText(R.id.tv_sub_datail,item.orgDesc ?: "默认医院")
            .setText(R.id.tv_sub_level,item.orgLevelName)
            .setGone(R.id.tv_sub_level,TextUtils.isEmpty(item.orgLevelName))
        // A null photo URL is passed as an empty string.
        ImageUtils.loadLargeImage(context,
            holder.getView(R.id.img_sub_avater),
            item.orgPhotoUrl ?: "")

    }


}
