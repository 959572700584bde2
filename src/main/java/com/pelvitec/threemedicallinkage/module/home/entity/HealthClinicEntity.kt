/*
 * Holds one outpatient or emergency visit record as Gson decodes it from JSON, keyed by the
 * server's column-style field names. Every property is a nullable String defaulting to null, so a
 * key missing from the JSON leaves that property null. Vital signs such as temperature and pulse
 * stay text, so any numeric use needs parsing and a null or malformed check by the caller.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * Because every constructor parameter has a default, Kotlin also generates a no-argument
 * constructor, which lets Gson build instances through it and keep the null defaults for absent
 * keys.
 */
data class HealthClinicEntity(

    // 主键
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_GKEY")
    val key: String? = null,

    // 姓名
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_RESIDENT_NAME")
    val patientName: String? = null,

    // 生日
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_BIRTHDAY")
    val patientBirthday: String? = null,

    // 主要诊断疾病
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_MAJOR_DIAGNOSTIC_DISEASES")
    val mainDisease: String? = null,

    // 主诉记录
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_COMPLAINT_RECORD")
    val complaintRecord: String? = null,

    // 疾病史描述
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_DESCRIPTION_MEDICAL_HISTORY")
    val diseaseHistory: String? = null,

    // 过敏史
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_ALLERGY_HISTORY")
    val allergyHistory: String? = null,

    // 体温
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_TEMPERATURE")
    val temperature: String? = null,

    // 脉率
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_PULSE_RATE")
    val pulseRate: String? = null,

    // 血压（收缩压）
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_SYSTOLIC_PRESSURE")
    val bloodPressure: String? = null,

    // 辅助检查
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_AUXILIARY_EXAMINATION_RECORDS")
    val auxiliaryExamination: String? = null,

    // 诊疗诊断描述
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_PHYSICIAN_DIA_DESCRIPTION")
    val diagnosisDescription: String? = null,

    // 治疗措施
    @SerializedName("T_BASE_OUTPATIENT_EMERGENCY_TREATMENT_MEASURES")
    val treatment: String? = null,

)
