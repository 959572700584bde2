/*
 * Binds nothing: every String row shows the item_car layout as inflated, and the item value is
 * never read.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R

class CarAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_car) {

    override fun convert(holder: BaseViewHolder, item: String) {

    }

}
