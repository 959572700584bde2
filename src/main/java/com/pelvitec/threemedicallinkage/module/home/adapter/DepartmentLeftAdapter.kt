/*
 * Left-hand department list that keeps one highlighted row and reports clicks by department name.
 * A click stores the position, rebinds every row so the old highlight clears, then calls
 * itemClickCallback.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DepartmentData

class DepartmentLeftAdapter : BaseQuickAdapter<DepartmentData, BaseViewHolder>(R.layout.item_department_left) {
    var itemClickCallback: ItemCallback? = null

    /**
     * Starts at 0, so the first row is highlighted before any click.
     */
    private var selectedPosition: Int = 0

    override fun convert(holder: BaseViewHolder, item: DepartmentData) {
        holder.itemView.isSelected = selectedPosition == holder.layoutPosition

        // The selected row's text is 14sp and the others are 12sp.
        holder.setText(R.id.tvDepartment, item.DEPT_NAME).getView<TextView>(R.id.tvDepartment).textSize = if (selectedPosition == holder.layoutPosition) 14f else 12f
    }

    init {
        setOnItemClickListener { _, _, position ->
            selectedPosition = position
            notifyDataSetChanged()
            itemClickCallback?.leftClick(data[position].DEPT_NAME)
        }
    }

    interface ItemCallback {
        fun leftClick(item: String)
    }


}
