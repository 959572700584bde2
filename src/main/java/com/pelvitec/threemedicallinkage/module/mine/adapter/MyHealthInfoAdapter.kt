/*
 * Shows each FamilyData entry as a row of two texts, the name and the relatives type, copied
 * straight from the record fields with no mapping or formatting.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData

class MyHealthInfoAdapter : BaseQuickAdapter<FamilyData, BaseViewHolder>(R.layout.item_health_info) {

    override fun convert(holder: BaseViewHolder, item: FamilyData) {
        holder.setText(R.id.tv_myhealth_name, item.T_BASE_TRUSTEESHIP_NAME)
        holder.setText(R.id.tv_myhealth_datail, item.T_BASE_TRUSTEESHIP_RELATIVES_TYPE)
    }

}
