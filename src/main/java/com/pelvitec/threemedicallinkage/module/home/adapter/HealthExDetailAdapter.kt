/*
 * Renders examination records whose rows each embed a nested list of check items.
 * onItemViewHolderCreated wires each holder's own ItemAdapter into the row's inner RecyclerView
 * once; convert then fills the header texts.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthExaminationUIEntity

class HealthExDetailAdapter
    : BaseQuickAdapter<HealthExaminationUIEntity, ItemViewHolder>(R.layout.item_health_exam_detail) {
    override fun convert(holder: ItemViewHolder, item: HealthExaminationUIEntity) {
        holder
            .setText(R.id.tvCheckType, item.type)
            .setText(R.id.tvDoctorName, item.doctorName)
            .setText(R.id.tvDoctorDate, item.checkDate)
        // The nested list's data is replaced on every bind, so a recycled row never shows the
        // previous record's items.
        holder.adapter.setNewInstance(item.list)
    }

    override fun onItemViewHolderCreated(viewHolder: ItemViewHolder, viewType: Int) {
        val recyclerView = viewHolder.getView<RecyclerView>(R.id.rvCheckItem)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = viewHolder.adapter
    }
}
