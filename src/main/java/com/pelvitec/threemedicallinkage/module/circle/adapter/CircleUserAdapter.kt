/*
 * Reuses the item_circle_acount row for plain string items. The string itself is never read, and
 * each bind only hides the praise view.
 */
package com.pelvitec.threemedicallinkage.module.circle.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R

class CircleUserAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_circle_acount) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setGone(R.id.tv_item_praise, true)
    }
}
