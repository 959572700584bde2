/*
 * Flat record of eight String fields named after T_BASE_ORDER_REGISTR_ keys, implementing
 * java.io.Serializable so it can be written whole by Java serialization.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import java.io.Serializable

/**
 * Every property is a non-null String, so values such as the ID card and contact number are kept
 * as text.
 */
data class MySubscribeData(
    val T_BASE_ORDER_REGISTR_IDCARD: String,
    val T_BASE_ORDER_REGISTR_MI_NO: String,
    val T_BASE_ORDER_REGISTR_ORG_NAME: String,
    val T_BASE_ORDER_REGISTR_PATIENT_CONTACT_NUMBER: String,
    val T_BASE_ORDER_REGISTR_REGISTRATION_DEPARTMENT_NAME: String,
    val T_BASE_ORDER_REGISTR_REGISTRATION_RESERVATION_TIME: String,
    val T_BASE_ORDER_REGISTR_RESIDENT_NAME: String,
    val T_BASE_ORDER_REGISTR_VISITING_DOCTOR_NAME: String
):Serializable
