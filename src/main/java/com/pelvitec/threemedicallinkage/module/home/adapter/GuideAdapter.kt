/*
 * Binds string items to the guide item layout; convert sets nothing, so each row shows the layout
 * unchanged.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R

class GuideAdapter
    : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_guide){
    override fun convert(holder: BaseViewHolder, item: String) {

    }
}
