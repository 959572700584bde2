/*
 * Turns one insurance settlement record into a row: the institution name and settlement date are
 * shown raw, and each money field is turned into a string with toString() and passed as the
 * argument to its own format resource.
 */
package com.pelvitec.threemedicallinkage.module.mine.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalResultData

class MedicalResultAdapter : BaseQuickAdapter<MedicalResultData, BaseViewHolder>(R.layout.item_medical_result) {

    override fun convert(holder: BaseViewHolder, item: MedicalResultData) {
        // The fields map in order to views a to e: account, cash, overall, large and self payment
        // amount. The total medical expenses reuse the medical_use_yuan format that
        // MedicalUseAdapter also uses. The total reimbursement goes into the tv_subscribe_count
        // view, and the self expense goes into tv_medical_detail with format f.
        holder
            .setText(R.id.tv_medical_result_title, item.T_BASE_MEDICAL_INSURANCE_SET_ORG_NAME)
            .setText(R.id.tv_medical_time, item.T_BASE_MEDICAL_INSURANCE_SET_SETTLEMENT_DATE)
            .setText(R.id.tv_medical_a, context.getString(R.string.medical_result_a, item.T_BASE_MEDICAL_INSURANCE_SET_ACCOUNT_PAYMENT.toString()))
            .setText(R.id.tv_medical_b, context.getString(R.string.medical_result_b, item.T_BASE_MEDICAL_INSURANCE_SET_CASH_PAYMENT.toString()))
            .setText(R.id.tv_medical_c, context.getString(R.string.medical_result_c, item.T_BASE_MEDICAL_INSURANCE_SET_OVERALL_PAYMENT.toString()))
            .setText(R.id.tv_medical_d, context.getString(R.string.medical_result_d, item.T_BASE_MEDICAL_INSURANCE_SET_LARGE_PAYMENT.toString()))
            .setText(R.id.tv_medical_e, context.getString(R.string.medical_result_e, item.T_BASE_MEDICAL_INSURANCE_SET_SELF_PAYMENT_AMOUNT.toString()))
            .setText(R.id.tv_medical_all, context.getString(R.string.medical_use_yuan, item.T_BASE_MEDICAL_INSURANCE_SET_TOTAL_MEDICAL_EXPENSES.toString()))
            .setText(R.id.tv_subscribe_count, context.getString(R.string.medical_result_count, item.T_BASE_MEDICAL_INSURANCE_SET_TOTAL_REIMBURSEMENT_AMOUNT.toString()))
            .setText(R.id.tv_medical_detail, context.getString(R.string.medical_result_f, item.T_BASE_MEDICAL_INSURANCE_SET_SELF_EXPENSE.toString()))
    }

}
