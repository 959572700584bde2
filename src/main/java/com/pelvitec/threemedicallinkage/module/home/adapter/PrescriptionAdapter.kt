/*
 * Shows prescriptions with doctor avatar, title, trimmed content and a creation time cut to its
 * first ten characters.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.PrescriptionData
import com.pelvitec.threemedicallinkage.utils.ImageUtils

class PrescriptionAdapter
    : BaseQuickAdapter<PrescriptionData, BaseViewHolder>(R.layout.item_prescription) {
    override fun convert(holder: BaseViewHolder, item: PrescriptionData) {
        val created = item.T_BASE_INSPECTION_PRESCRIPTION_CREATED
        // Keeps only the first 10 characters when the string is longer, e.g. a 19-character value
        // keeps characters 0 to 9; a value of 10 or fewer shows whole.
        val time = if(created.length > 10){
            created.substring(0,10)
        } else {
            created
        }
        // A null avatar URL is passed as an empty string.
        ImageUtils.loadDoctorImage(
            context,
            holder.getView(R.id.img_home_avater),
            item.T_AUTH_USER_AVATAR_URL ?: ""
        )
        holder.setText(R.id.tv_pre_title, item.T_BASE_INSPECTION_PRESCRIPTION_TITLE)
            .setText(R.id.tv_pre_datail, item.T_BASE_INSPECTION_PRESCRIPTION_CONTENT.trim())
            .setText(R.id.tv_daily_time, time)
    }


}
