/*
 * Inpatient admission and discharge record that Gson reads from JSON, with each property bound to
 * its server key through @SerializedName.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

data class HealthHospitalizeEntity(

    // 患者姓名
    @SerializedName("T_BASE_INPATIENT_RECORD_RESIDENT_NAME")
    val patientName: String ?= null,
    // 患者生日
    @SerializedName("T_BASE_INPATIENT_RECORD_BIRTHDAY")
    val patientBirthday: String ?= null,
    // 患者来源
    @SerializedName("T_BASE_INPATIENT_RECORD_PATIENT_SOURCE_CODE")
    val patientSourceCode: String ?= null,
    // 入院时间
    @SerializedName("T_BASE_INPATIENT_RECORD_ADMISSION_TIME")
    val inHospitalTime: String ?= null,
    // 入院科室
    @SerializedName("T_BASE_INPATIENT_RECORD_DEPT_NAME")
    val departmentName: String ?= null,
    // 住院次数
    @SerializedName("T_BASE_INPATIENT_RECORD_HOSPITALIZATION_NUMBER")
    val inHospitalCount: String ?= null,
    // 出院时间
    @SerializedName("T_BASE_INPATIENT_RECORD_DISCHARGE_TIME")
    val dischargeTime: String ?= null,
    // 出院执行科室
    @SerializedName("T_BASE_INPATIENT_RECORD_EXECUTIVE_NAME")
    val dischargeDepartmentName: String ?= null,
    // 出院状态
    @SerializedName("T_BASE_INPATIENT_RECORD_DISCHARGE")
    val dischargeStatus: String ?= null,
    // 出院原因
    @SerializedName("T_BASE_INPATIENT_RECORD_DISCHARGE_REASON")
    val dischargeReason: String ?= null,
    // 出院手术
    @SerializedName("T_BASE_INPATIENT_RECORD_DISCHARGE_OPERATION")
    val dischargeOperation: String ?= null,
    // 手术情况
    @SerializedName("T_BASE_INPATIENT_RECORD_OPERATION_STATUS")
    val operationStatus: String ?= null,
    // 医生姓名
    @SerializedName("T_BASE_INPATIENT_RECORD_ATTENDING_DOCTOR_NAME")
    val doctorName: String ?= null,
    // 创建人
    @SerializedName("T_BASE_INPATIENT_RECORD_CREATOR")
    val creator: String ?= null,
)
