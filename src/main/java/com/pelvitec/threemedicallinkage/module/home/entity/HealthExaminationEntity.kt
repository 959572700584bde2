/*
 * Holds a physical examination record decoded by Gson from JSON, using nullable String properties
 * that default to null. It implements java.io.Serializable, so a whole record can be written into
 * an Intent extra or Bundle.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The last two properties carry no SerializedName annotation, so Gson matches them to JSON keys
 * spelled exactly like the property names.
 */
data class HealthExaminationEntity(

    /**
     * 患者姓名
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_RESIDENT_NAME")
    val patientName: String? = null,

    /**
     * 机构名称
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_ORG_NAME")
    val orgName: String? = null,

    /**
     * 体检类型
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_VISIT_TYPE")
    val examination: String? = null,

    /**
     * 修改人
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_CHANGER")
    val creator: String? = null,

    /**
     * 创建时间
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_CREATED")
    val createTime: String? = null,

    /**
     * 体检编号
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_GKEY")
    val examinationKey: String? = null,

    /**
     * 是否隐私
     */
    @SerializedName("T_BASE_PHYSICAL_EXAMINATION_IS_PRIVACY")
    val T_BASE_OUTPATIENT_EMERGENCY_IS_PRIVACY: String? = null,

    // 年龄
    val T_BASE_PHYSICAL_EXAMINATION_AGE: String? = null,

    // 性别
    val T_BASE_PHYSICAL_EXAMINATION_SEX: String? = null
) : Serializable
