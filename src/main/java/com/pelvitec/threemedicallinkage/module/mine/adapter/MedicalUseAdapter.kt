/*
 * Shows each medical visit as its serial number plus its self-paid cost; the cost is turned into a
 * string and wrapped by the same medical_use_yuan format resource that MedicalResultAdapter uses
 * for total expenses.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalUseData

class MedicalUseAdapter : BaseQuickAdapter<MedicalUseData, BaseViewHolder>(R.layout.item_medical_use) {

    override fun convert(holder: BaseViewHolder, item: MedicalUseData) {
        holder.setText(R.id.tv_medical_use_no, item.T_BASE_MEDICAL_INSURANCE_VISIT_SERIAL_NUMBER)
            .setText(R.id.tv_medical_use_pay, context.getString(R.string.medical_use_yuan, item.T_BASE_MEDICAL_INSURANCE_SELF_PAY_COST.toString()))
    }

}
