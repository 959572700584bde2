/*
 * Shows health check entries with load-more support; each row gets a cleaned check title plus the
 * result and advice texts, both trimmed and with newlines removed.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.HealthCheckEntity

class HealthCheckAdapter
    : BaseQuickAdapter<HealthCheckEntity, BaseViewHolder>(R.layout.item_health_check)
    , LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: HealthCheckEntity) {
        var name = item.title
        // Removes the literal prefix {'':' and then every remaining single quote; a null title
        // stays null and is set as such.
        name = name?.replace("{'':'","")
        name = name?.replace("'","")
        // Trimming runs before newline removal, so inner newlines are dropped but spaces around
        // them stay.
        holder.setText(R.id.tvResult,item.result?.trim()?.replace("\n",""))
            .setText(R.id.tvResultAdvice,item.resultAdvice?.trim()?.replace("\n",""))
            .setText(R.id.tvCheckName,name)
    }
}
