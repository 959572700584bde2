/*
 * Fills the visit-record layout with one examination per row: hospital name, patient name, creator
 * as doctor, cleaned examination text and creation date through string resources.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationEntity

class HealthExaminationAdapter
    : BaseQuickAdapter<HealthExaminationEntity, BaseViewHolder>(R.layout.item_visit_record) {
    override fun convert(holder: BaseViewHolder, item: HealthExaminationEntity) {
        var name = item.examination
        // Strips the literal prefix {"4":" and the suffix "} from the examination string; null
        // stays null.
        name = name?.replace("{\"4\":\"","")
        name = name?.replace("\"}","")
        // A null orgName falls back to a fixed default hospital label.
        holder.setText(R.id.tvVisitTitle, item.orgName ?: "默认医院")
            .setVisible(R.id.tvVisitName, true)
            .setText(R.id.tvVisitName, item.patientName)
            .setText(R.id.tvVisitDoctor, context.getString(R.string.health_doctor_two, item.creator))
            .setText(R.id.tvVisitResult, name)
            .setText(R.id.tvDate, context.getString(R.string.health_date_format, item.createTime))
    }
}
