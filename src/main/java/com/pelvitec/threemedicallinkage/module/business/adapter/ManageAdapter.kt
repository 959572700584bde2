/*
 * Binds each ManageData to an item_manage_list row showing resident name, service time and service
 * description.
 */
package com.pelvitec.threemedicallinkage.module.business.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.ManageData

class ManageAdapter : BaseQuickAdapter<ManageData, BaseViewHolder>(R.layout.item_manage_list) {

    override fun convert(holder: BaseViewHolder, item: ManageData) {
        // Each of the three fields falls back to the no_yet string when null, so every text view
        // is set on every bind and a recycled row never keeps a previous item's text.
        holder
            .setText(
                R.id.tv_manage_name,
                item.T_BASE_SERVICES_RESIDENTS_RESIDENT_NAME ?: context.getString(R.string.no_yet)
            )
            .setText(
                R.id.tv_manage_time,
                item.T_BASE_SERVICES_RESIDENTS_SERVICE_TIME ?: context.getString(R.string.no_yet)
            )
            .setText(
                R.id.tv_manage_content,
                item.T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION ?: context.getString(R.string.no_yet)
            )
    }
}
