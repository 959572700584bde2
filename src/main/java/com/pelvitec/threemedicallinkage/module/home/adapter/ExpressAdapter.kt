/*
 * Binds delivery addresses to item_express rows, showing name, phone and detail address.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.ExpressData

class ExpressAdapter : BaseQuickAdapter<ExpressData, BaseViewHolder>(R.layout.item_express){
    override fun convert(holder: BaseViewHolder, item: ExpressData) {
        // The default tag shows only when IS_DEFAULT is exactly "1"; null, "0" or any other value
        // hides it.
        holder.setGone(R.id.tvDefault,item.T_BASE_RECEIVING_ADDRESS_IS_DEFAULT != "1")
            .setText(R.id.tv_item_name,item.T_BASE_RECEIVING_ADDRESS_NAME)
            .setText(R.id.tv_item_phone,item.T_BASE_RECEIVING_ADDRESS_PHONE)
            .setText(R.id.tv_item_datail,item.T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR)
    }
}
