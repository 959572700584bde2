/*
 * Binds each MultipleResponse to a selectable row. item.isSelected is copied onto both the label
 * and the icon on every bind, so a recycled row shows this item's state rather than the last
 * one's.
 */
package com.pelvitec.threemedicallinkage.module.business.adapter

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.MultipleResponse

class MultipleAdapter : BaseQuickAdapter<MultipleResponse, BaseViewHolder>(R.layout.item_multiple_select) {

    override fun convert(holder: BaseViewHolder, item: MultipleResponse) {
        holder.setText(R.id.tv_multiple_name, item.content)
        //文本框状态恢复
        holder.getView<TextView>(R.id.tv_multiple_name).isSelected = item.isSelected
        //图标状态恢复
        val selectImg = holder.getView<ImageView>(R.id.img_multiple_select)
        // The item at position 0 in the adapter's data gets the single-choice selector drawable;
        // every other item gets the multiple-choice one.
        selectImg.setImageResource(
            if (getItemPosition(item) == 0) R.drawable.selector_single_state else R.drawable.selector_multiple_state
        )
        selectImg.isSelected = item.isSelected
    }
}
