/*
 * Shows a list of plain strings, writing each one unchanged into the tvDt view of an item_visit_dt
 * row.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R

class VisitListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_visit_dt) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tvDt, item)
    }

}
