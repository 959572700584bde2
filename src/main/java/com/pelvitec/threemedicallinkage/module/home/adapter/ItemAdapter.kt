/*
 * Binds one check item per row, showing its name and result. Each ItemViewHolder owns an instance,
 * which HealthExDetailAdapter uses to feed the row's nested list.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationChildUiEntity

class ItemAdapter : BaseQuickAdapter<HealthExaminationChildUiEntity, BaseViewHolder>(R.layout.item_health_examination){
    override fun convert(holder: BaseViewHolder, item: HealthExaminationChildUiEntity) {
        holder.setText(R.id.tvCheckType,item.checkItem)
            .setText(R.id.tvCheckResult,item.result)
    }

}
