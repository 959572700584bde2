/*
 * Binds famous-doctor records to the shared item_doctor_list layout, using the same view ids as
 * DepartmentAdapter but filling them from the T_BASE_FAMOUS_DOCTOR fields.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamousData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class DoctorAdapter : BaseQuickAdapter<FamousData, BaseViewHolder>(R.layout.item_doctor_list) {

    override fun convert(holder: BaseViewHolder, item: FamousData) {
        // A null avatar URL becomes an empty string; below, the detail text is trimmed and a null
        // detail shows as empty.
        ImageUtils.loadDoctorImage(context, holder.getView(R.id.iv_circle_item), item.T_AUTH_USER_AVATAR_URL?:"")
        holder.setText(R.id.tv_home_name, item.T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME)
                .setText(R.id.tv_home_job, item.T_BASE_FAMOUS_DOCTOR_TAGS)
                .setText(R.id.tv_home_hospital, item.T_BASE_FAMOUS_DOCTOR_ORG_NAME)
                .setText(R.id.tv_home_detail, item.T_BASE_FAMOUS_DOCTOR_DETAIL?.trim() ?: "")

    }
}
