/*
 * Binds each DailyData to an item_daily row: its title, its tags, its creation time, and a cover
 * image that ImageUtils loads from the URL it builds out of the cover field.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DailyData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class DailyAdapter : BaseQuickAdapter<DailyData, BaseViewHolder>(R.layout.item_daily) {
    override fun convert(holder: BaseViewHolder, item: DailyData) {
        val created = item.T_BASE_DAILY_PRO_CREATED.orEmpty()
        holder.setText(R.id.tv_daily_title, item.T_BASE_DAILY_PRO_TITLE)
            .setText(R.id.tv_daily_tags, item.T_BASE_DAILY_PRO_TAGS)
            .setText(R.id.tv_daily_time, if (created.length > 10) created.substring(0, 10) else created)
        ImageUtils.loadImage(context, holder.getView(R.id.iv_daily_cover), ImageUtils.getImageUrl(item.T_BASE_DAILY_PRO_COVER))
    }
}
