/*
 * Binds each wearable reading to one item_wear_list row. Creation time and device name go in as
 * they are, while each of the five measurements goes through its own format string.
 */
package com.pelvitec.threemedicallinkage.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.WearData

class WearAdapter : BaseQuickAdapter<WearData, BaseViewHolder>(R.layout.item_wear_list) {
    override fun convert(holder: BaseViewHolder, item: WearData) {
        holder.setText(R.id.tv_wear_time, item.T_BASE_SMART_WEARABLE_CREATED)
        holder.setText(R.id.tv_wear_device, item.T_BASE_SMART_WEARABLE_WEARABLE_NAME)
        // Each measurement is passed as the single argument to context.getString, so any label
        // around the value comes from the resource, not from the data.
        holder.setText(R.id.tv_wear_rate, context.getString(R.string.wear_rate, item.T_BASE_SMART_WEARABLE_HEART_RATE_DETECTION))
        holder.setText(R.id.tv_wear_temperature, context.getString(R.string.wear_temperature, item.T_BASE_SMART_WEARABLE_THERMOMETRY))
        holder.setText(R.id.tv_wear_blood, context.getString(R.string.wear_blood, item.T_BASE_SMART_WEARABLE_BLOOD_PRESSURE))
        holder.setText(R.id.tv_wear_speed, context.getString(R.string.wear_speed, item.T_BASE_SMART_WEARABLE_STEPS))
        holder.setText(R.id.tv_wear_sleep, context.getString(R.string.wear_sleep, item.T_BASE_SMART_WEARABLE_SLEEP))

    }

}
