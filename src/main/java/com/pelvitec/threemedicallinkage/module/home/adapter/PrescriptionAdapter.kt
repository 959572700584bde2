package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.PrescriptionData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class PrescriptionAdapter
    : BaseQuickAdapter<PrescriptionData, BaseViewHolder>(R.layout.item_prescription) {
    override fun convert(holder: BaseViewHolder, item: PrescriptionData) {
        val created = item.t_BASE_INSPECTION_PRESCRIPTION_CREATED
        val time = if(created.length > 10){
            created.substring(0,10)
        } else {
            created
        }
        ImageUtils.loadDoctorImage(
            context,
            holder.getView(R.id.img_home_avater),
            item.t_AUTH_USER_AVATAR_URL ?: ""
        )
        holder.setText(R.id.tv_pre_title, item.t_BASE_INSPECTION_PRESCRIPTION_TITLE)
            .setText(R.id.tv_pre_datail, item.t_BASE_INSPECTION_PRESCRIPTION_CONTENT.trim())
            .setText(R.id.tv_daily_time, time)
    }


}
