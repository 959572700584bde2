/*
 * Holds one operation record parsed by Gson. Each property reads an upper-case T_BASE_OPERATION_
 * JSON key through @SerializedName. The pre-operative (PREOP) and post-operative (POSOP) keys form
 * mirrored groups of diagnosis, description and complication fields.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String defaulting to null, so a key missing from the JSON leaves
 * its property null. Property names do not always echo their keys; for example, operationDuration
 * reads OPERATION_PROCESS, so search by the serialized key. The plural COMPLICATIONS and singular
 * COMPLICATION keys fill separate properties.
 */
data class HealthOperationEntity(
    /**
     * 姓名
     */
    @SerializedName("T_BASE_OPERATION_RESIDENT_NAME")
    val patientName: String? = null,

    /**
     * 出生日期
     */
    @SerializedName("T_BASE_OPERATION_BIRTHDAY")
    val patientBirthday: String? = null,
    @SerializedName("T_BASE_OPERATION_MAIN_OPERATION")
    val mainOperation: String? = null,
    @SerializedName("T_BASE_OPERATION_OPERATION_PROCESS")
    val operationDuration: String? = null,
    @SerializedName("T_BASE_OPERATION_PREOP_MAIN_DISEASES_DIAGNOSIS")
    val operationBefore: String? = null,
    @SerializedName("T_BASE_OPERATION_PREOP_DIAGNOSIS_DESCRIPTION")
    val operationBeforeDesc: String? = null,
    @SerializedName("T_BASE_OPERATION_PREOP_COMPLICATIONS")
    val operationBeforeComplaints: String? = null,
    @SerializedName("T_BASE_OPERATION_PREOP_COMPLICATION")
    val operationBeforeComplaint: String? = null,
    @SerializedName("T_BASE_OPERATION_POSOP_MAIN_DISEASES_DIAGNOSIS")
    val operationAfter: String? = null,
    @SerializedName("T_BASE_OPERATION_POSOP_DIAGNOSIS_DESCRIPTION")
    val operationAfterDesc: String? = null,
    @SerializedName("T_BASE_OPERATION_POSOP_COMPLICATIONS")
    val operationAfterComplaints: String? = null,
    @SerializedName("T_BASE_OPERATION_POSOP_COMPLICATION")
    val operationAfterComplaint: String? = null,
    @SerializedName("T_BASE_OPERATION_OPERATION")
    val operationStatus: String? = null
)
