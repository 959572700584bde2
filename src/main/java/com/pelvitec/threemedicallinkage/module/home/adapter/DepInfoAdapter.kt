/*
 * Shows one department per item_department_left row; each DepInfoItemEntity contributes only its
 * DEPT_NAME, set as the tvDepartment text.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DepInfoItemEntity

class DepInfoAdapter : BaseQuickAdapter<DepInfoItemEntity, BaseViewHolder>(R.layout.item_department_left) {
    override fun convert(holder: BaseViewHolder, item: DepInfoItemEntity) {
        holder.setText(R.id.tvDepartment, item.DEPT_NAME)
    }
}
