package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * 健康档案  处方
 */
data class HealthRecipeEntity(
        /**
         * 药品名称
         */
        @SerializedName(value = "T_BASE_PRESCRIPTION_DETAILS_DRUG_NAME")
        val drugName: String? = null,
        /**
         * 药品剂量
         */
        @SerializedName(value = "T_BASE_PRESCRIPTION_DETAILS_DRUG_DOSAGE")
        val drugDosage: String? = null,
        /**
         * 单位
         */
        @SerializedName(value = "T_BASE_PRESCRIPTION_DETAILS_DRUG_DOSAGE_UNIT")
        val drugUnit: String? = null,
        /**
         * 数量
         */
        @SerializedName(value = "T_BASE_PRESCRIPTION_DETAILS_PRESCRIPTION_POSTS")
        val drugCount: String? = null,
        /**
         * 备注
         */
        @SerializedName(value = "T_BASE_PRESCRIPTION_DETAILS_MEDICATION_NOTES")
        val drugNote: String? = null
)
