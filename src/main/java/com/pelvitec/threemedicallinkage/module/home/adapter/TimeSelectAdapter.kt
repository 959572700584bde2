/*
 * Lists selectable time options, each row showing its details text.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.SelectEntity

class TimeSelectAdapter
    : BaseQuickAdapter<SelectEntity, BaseViewHolder>(R.layout.item_time_select) {
    override fun convert(holder: BaseViewHolder, item: SelectEntity) {
        holder.setText(R.id.tv_time_select, item.details)
        // Selection state comes from item.isSelect on each bind, so changing that flag and
        // rebinding the row is what updates the highlight.
        holder.getView<TextView>(R.id.tv_time_select).isSelected = item.isSelect
    }
}
