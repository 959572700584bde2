/*
 * Maps one resident payment record from JSON through Gson, where each @SerializedName binds a long
 * upper-case key to a short property name.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves its field null. The
 * amounts and the payment date stay strings, so callers must parse them before doing arithmetic or
 * date handling.
 */
data class MedicalListEntity(
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_FULL_NAME") val name: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_TOTAL_PERSONAL_PAYMENT") val personFee: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_BASIC_MEDICAL_INSURANCE") val medicalFee: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_AMOUNT_CARE_INSURANCE") val careFee: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_MEDICAL_FINANCIAL_SUB_AMOUNT") val baseSubAmount: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_SUBSIDY_AMOUNT_CARE_INSURANCE") val careSubAmount: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_TOTAL_AMOUNT_MEDICAL_INSURANCE") val totalFee: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_DATE") val payTime: String? = null,
    @SerializedName("T_BASE_RESIDENT_PAYMENT_DETAIL_COMMUNITY_NAME") val community: String? = null,
)
