/*
 * List adapter that renders DailyData rows with the item_circle_acount layout through
 * BaseQuickAdapter's convert hook.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DailyData

class DailyDtAdapter : BaseQuickAdapter<DailyData, BaseViewHolder>(R.layout.item_circle_acount) {
    override fun convert(holder: BaseViewHolder, item: DailyData) {

    }
}
