/*
 * Shows health items as title and content rows with load-more support, adding a top gap only to
 * items flagged hasMarginTop.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.lib.utils.ScreenUtil
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthItemUIEntity

class HealthItemAdapter
    : BaseQuickAdapter<HealthItemUIEntity, BaseViewHolder>(R.layout.item_health_item)
    , LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: HealthItemUIEntity) {
        holder
            .setText(R.id.tvHealthName, item.title)
            .setText(R.id.tvHealthContent, item.content)
        holder.itemView.layoutParams.apply {
            if (this is ViewGroup.MarginLayoutParams) {
                // The margin is set on every bind, including 0, so a recycled view never keeps a
                // gap from an earlier item; it applies only when the params are margin params,
                // using ScreenUtil.dip with 10.
                topMargin = if (item.hasMarginTop) ScreenUtil.dip(context,10) else 0
            }
        }
    }
}
