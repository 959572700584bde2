/*
 * Lists user health records in the health info layout, each row showing only the record's creation
 * time and its creator, both passed through without formatting.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyData

class HealthInfoAdapter: BaseQuickAdapter<UserHealthyData, BaseViewHolder>(R.layout.item_health_infodt) {
    override fun convert(holder: BaseViewHolder, item: UserHealthyData) {
        holder.setText(R.id.tv_health_time,item.T_BASE_USER_HEALTHY_CREATED)
        holder.setText(R.id.tv_health_man,item.T_BASE_USER_HEALTHY_CREATOR)
    }

}
