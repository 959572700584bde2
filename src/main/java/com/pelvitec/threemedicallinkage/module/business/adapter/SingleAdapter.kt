/*
 * Binds each SingelResponse to a row: it sets the content text and copies item.isSelected onto the
 * row layout, so a recycled row drops any highlight left from a previous item.
 */
package com.pelvitec.threemedicallinkage.module.business.adapter

import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.SingelResponse

class SingleAdapter : BaseQuickAdapter<SingelResponse, BaseViewHolder>(R.layout.item_single_select) {

    override fun convert(holder: BaseViewHolder, item: SingelResponse) {
        holder.setText(R.id.tv_single_name, item.content)
        //列表布局状态恢复
        holder.getView<LinearLayout>(R.id.ll_single_layout).isSelected = item.isSelected
    }
}
