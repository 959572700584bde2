/*
 * Lists appointment records with doctor, hospital, department, resident and time, and hands the
 * item of a tapped cancel button to whatever listener was registered through setOnClickListener.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeData

class MySubscribeAdapter : BaseQuickAdapter<MySubscribeData, BaseViewHolder>(R.layout.item_my_subscribe) {

    private var itemClickListener: OnClickListener? = null

    override fun convert(holder: BaseViewHolder, item: MySubscribeData) {
        var sub = item.T_BASE_ORDER_REGISTR_ORG_NAME
        // Curly braces are stripped from the organization name, so a value like "{City Hospital}"
        // displays as "City Hospital".
        sub = sub.replace("{", "").replace("}", "")
        holder.setText(R.id.tv_subscribe_name, item.T_BASE_ORDER_REGISTR_VISITING_DOCTOR_NAME)
            .setText(R.id.tv_subscribe_hospital, sub)
            .setText(R.id.tv_subscribe_depart, context.getString(R.string.my_subscribe_depart, item.T_BASE_ORDER_REGISTR_REGISTRATION_DEPARTMENT_NAME))
            .setText(R.id.tv_subscribe_person, context.getString(R.string.my_subscribe_person, item.T_BASE_ORDER_REGISTR_RESIDENT_NAME))
            .setText(R.id.tv_subscribe_time, item.T_BASE_ORDER_REGISTR_REGISTRATION_RESERVATION_TIME)
        // The lambda captures this bind's item and reads the listener only at click time. A
        // recycled row therefore reports its current item, a listener set later still applies, and
        // with no listener set the click does nothing.
        holder.getView<TextView>(R.id.tv_subscribe_cancel).setOnClickListener { itemClickListener?.onCancel(item) }
    }

    fun setOnClickListener(listener: OnClickListener?) {
        itemClickListener = listener
    }

    interface OnClickListener {
        fun onCancel(item: MySubscribeData)
    }

}
