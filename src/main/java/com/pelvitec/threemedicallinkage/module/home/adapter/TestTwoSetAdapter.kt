/*
 * Reuses the row layout of TestToSetAdapter for examination entities, showing creation time and
 * organization with the selector image tied to the privacy flag.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationEntity

class TestTwoSetAdapter
    : BaseQuickAdapter<HealthExaminationEntity, BaseViewHolder>(R.layout.item_test_to_set){
    override fun convert(holder: BaseViewHolder, item: HealthExaminationEntity) {
        holder.setText(R.id.tv_test_set_time,item.createTime)
        holder.setText(R.id.tv_test_set_hospital,item.orgName)
        // Only the string "1" selects the image; null or any other value deselects it.
        holder.getView<ImageView>(R.id.img_set_select).isSelected = item.T_BASE_OUTPATIENT_EMERGENCY_IS_PRIVACY == "1"
    }
}
