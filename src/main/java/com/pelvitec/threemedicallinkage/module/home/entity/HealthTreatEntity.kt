package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * 健康档案  就诊记录
 */
data class HealthTreatEntity(
        /**
         *主键
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_GKEY")
        val gKey: String? = null,
        /**
         * 就诊卡号
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_REG_DOC_NO")
        val regNo: String? = null,
        /**
         * 就诊时间
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_VISIT_TIME")
        val bookTime: String? = null,
        /**
         * 结果
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_MAJOR_DIAGNOSTIC_DISEASES")
        val doctorResult: String? = null,
        /**
         * 医院
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_ORG_NAME")
        val orgName: String? = null,
        /**
         * 科室
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_VISITING_DEPARTMENT_NAME")
        val departmentName: String? = null,
        /**
         * 医生
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_DOCTOR_NAME")
        val doctorName: String? = null,

        /**
         * 是否隐私
         */
        @SerializedName(value = "T_BASE_OUTPATIENT_EMERGENCY_IS_PRIVACY")
        val T_BASE_OUTPATIENT_EMERGENCY_IS_PRIVACY: String? = null
)
