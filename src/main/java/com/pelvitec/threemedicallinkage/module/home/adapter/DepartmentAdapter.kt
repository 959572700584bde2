/*
 * Binds department doctor records to item_doctor_list rows, filling name, title, hospital and
 * department text and loading the doctor photo through ImageUtils.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DepDoctorData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class DepartmentAdapter : BaseQuickAdapter<DepDoctorData, BaseViewHolder>(R.layout.item_doctor_list) {

    override fun convert(holder: BaseViewHolder, item: DepDoctorData) {
        holder.setText(R.id.tv_home_name, item.DOCTOR_NAME)
            .setText(R.id.tv_home_job, item.DOCTOR_TITLE)
            .setText(R.id.tv_home_hospital, item.MEDICAL_NAME)
            .setText(R.id.tv_home_detail, item.DEPT_NAME)

        // A null PHOTO is passed as an empty string, so loadDoctorImage always receives a non-null
        // value.
        ImageUtils.loadDoctorImage(context, holder.getView(R.id.iv_circle_item), item.PHOTO?:"")
    }
}
