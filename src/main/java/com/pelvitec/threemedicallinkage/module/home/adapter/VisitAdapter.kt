/*
 * Binds each visit record to one item_visit_record row, filling the organisation title, doctor
 * line, result and date from the record's fields through string resources.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthTreatEntity

class VisitAdapter : BaseQuickAdapter<HealthTreatEntity, BaseViewHolder>(R.layout.item_visit_record) {
    override fun convert(holder: BaseViewHolder, item: HealthTreatEntity) {
        // Each setText returns the holder, so the calls chain. Null department, doctor, result or
        // booking time become empty strings, so the format strings never show "null"; orgName is
        // passed as it is.
        holder.setText(R.id.tvVisitTitle, item.orgName)
            .setText(
                R.id.tvVisitDoctor,
                context.getString(R.string.health_doctor_format, item.departmentName ?: "", item.doctorName ?: "")
            )
            .setText(
                R.id.tvVisitResult,
                context.getString(R.string.health_result_format, item.doctorResult ?: "")
            )
            .setText(
                R.id.tvDate,
                context.getString(R.string.health_date_format, item.bookTime ?: "")
            )
    }

}
