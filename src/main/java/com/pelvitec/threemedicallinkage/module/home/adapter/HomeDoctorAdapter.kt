/*
 * Shows recommended doctors, each row with name, department, organization and an avatar loaded
 * through ImageUtils, while the info text view is forced visible.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DoctorData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class HomeDoctorAdapter
    : BaseQuickAdapter<DoctorData, BaseViewHolder>(R.layout.item_home_doctor){
    override fun convert(holder: BaseViewHolder, item: DoctorData) {
        holder.setText(R.id.tv_home_name,item.T_BASE_DOCTOR_RECOMMEND_DOCTOR_NAME)
        holder.setText(R.id.tv_home_job,item.T_BASE_DOCTOR_RECOMMEND_DEPT_NAME)
        // setGone with false makes tv_home_info visible on every bind, whatever state a recycled
        // view had before.
        holder.setText(R.id.tv_home_hospital,item.T_BASE_DOCTOR_RECOMMEND_ORG_NAME)
            .setGone(R.id.tv_home_info,false)
        ImageUtils.loadDoctorImage(context,holder.getView(R.id.img_home_avater),item.T_AUTH_USER_AVATAR_URL)
    }
}
