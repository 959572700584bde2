/*
 * Fills the same item_circle_acount row as the comment list, this time from CircleData. The
 * creator goes through CommonUtils.getMaskNumber for the name view, the created value goes to the
 * time view, and the post title is placed in the comment view.
 */
package com.pelvitec.threemedicallinkage.module.circle.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.CircleData
import com.pelvitec.threemedicallinkage.utils.CommonUtils

class CircleAdapter : BaseQuickAdapter<CircleData, BaseViewHolder>(R.layout.item_circle_acount) {
    override fun convert(holder: BaseViewHolder, item: CircleData) {
        holder.setText(R.id.tv_circle_name, CommonUtils.getMaskNumber(item.T_BASE_CIRCLE_INFO_CREATOR))
            .setText(R.id.tv_circle_time, item.T_BASE_CIRCLE_INFO_CREATED)
            .setText(R.id.tv_circle_comment, item.T_BASE_CIRCLE_INFO_TITLE)
    }
}
