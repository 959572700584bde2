/*
 * Shows a list of image references, one per row: ImageUtils.getImageUrl turns each string into a
 * URL, which is loaded into iv_circle_item; a null URL skips loading for that row.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class DailyItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_daily_child) {
    override fun convert(holder: BaseViewHolder, item: String) {
        ImageUtils.getImageUrl(item)?.let {
            ImageUtils.loadImage(context,holder.getView(R.id.iv_circle_item),
                it
            )
        }
    }
}
