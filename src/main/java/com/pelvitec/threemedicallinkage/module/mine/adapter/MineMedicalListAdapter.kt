/*
 * Renders a payment record as six labeled fee lines, a community line and a computed total; the
 * labels are fixed Chinese strings fed to the insure_format resource, and a null field shows as
 * empty text.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalListEntity
import java.math.BigDecimal

class MineMedicalListAdapter : BaseQuickAdapter<MedicalListEntity, BaseViewHolder>(R.layout.item_medical_list) {

    override fun convert(holder: BaseViewHolder, item: MedicalListEntity) {
        holder.setText(R.id.tvName, item.name ?: "")
            .setText(R.id.tvDate, item.payTime ?: "")
            .setText(R.id.tvPersonal, context.getString(R.string.insure_format, "个人缴费金额", item.personFee ?: ""))
            .setText(R.id.tvSubAmount, context.getString(R.string.insure_format, "照护险金额", item.careFee ?: ""))
            .setText(R.id.tvBaseFee, context.getString(R.string.insure_format, "基本医疗保险费", item.medicalFee ?: ""))
            .setText(R.id.tvBaseSubAmount, context.getString(R.string.insure_format, "医疗财政补助额", item.baseSubAmount ?: ""))
            .setText(R.id.tvInsureFee, context.getString(R.string.insure_format, "医保统筹金额", item.totalFee ?: ""))
            .setText(R.id.tvInsureSubFee, context.getString(R.string.insure_format, "照护险补助金额", item.careSubAmount ?: ""))
            .setText(R.id.tvCommunity, context.getString(R.string.community_format, item.community ?: ""))
            .setText(
                R.id.tvTotalFee,
                "¥${(fee(item.personFee))
                    .add(fee(item.careFee))
                    .add(fee(item.medicalFee))
                    .add(fee(item.baseSubAmount))
                    .add(fee(item.totalFee))
                    .add(fee(item.careSubAmount))
                    .toPlainString()}")
    }

    /**
     * Null or unparsable input counts as zero, so a labeled line can show text such as "abc" while
     * the total ignores it. For example, fees "12.50", null, "abc", "1", "1" and "1" sum to 15.50
     * and display as "¥15.50". toPlainString keeps large totals out of exponent form.
     */
    private fun fee(value: String?): BigDecimal = value?.toBigDecimalOrNull() ?: BigDecimal.ZERO

}
