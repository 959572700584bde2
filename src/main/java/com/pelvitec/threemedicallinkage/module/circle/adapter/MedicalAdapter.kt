/*
 * Binds each MedicalData into an item_medical_manage row by setting its title, created time and
 * subject text, then loading the cover URL into the avatar image through ImageUtils.
 */
package com.pelvitec.threemedicallinkage.module.circle.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class MedicalAdapter : BaseQuickAdapter<MedicalData, BaseViewHolder>(R.layout.item_medical_manage) {
    override fun convert(holder: BaseViewHolder, item: MedicalData) {
        holder.setText(R.id.tv_medical_title,item.T_BASE_MEDICAL_INSURANCE_COLUMN_TITLE)
            .setText(R.id.tv_medical_time,item.T_BASE_MEDICAL_INSURANCE_COLUMN_CREATED)
            .setText(R.id.tv_medical_type,item.T_BASE_MEDICAL_INSURANCE_COLUMN_SUBJECT)
        // A null cover URL is passed on as an empty string, so this call never gives loadImage a
        // null path.
        ImageUtils .loadImage(context,holder.getView(R.id.img_medical_avatar),item.T_BASE_MEDICAL_INSURANCE_COLUMN_COVER_URL?:"")
    }
}
