/*
 * Holds one doctor record, with each value kept as a nullable string. Records reach callers in the
 * list carried by DepDoctorEntity, and Serializable lets a whole record pass through Java
 * serialization.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * Every property defaults to null, so a record can be built with no arguments and any field may be
 * absent. Fee and flag values such as REGISTER_FEE and IS_EXPERT stay strings that callers must
 * parse. The var properties can change after construction, and equals and hashCode cover all
 * properties.
 */
data class DepDoctorData(
    val T_AUTH_USER_AVATAR_URL: String? = null,
    val BRIEF_INTRODUCTION: String? = null,
    val ABOUT: String? = null,
    val GOOD_AT: String? = null,
    var CHANGEDTime: String? = null,
    var CHANGED: String? = null,
    val DEPT_CODE: String? = null,
    val DEPT_NAME: String? = null,
    val DOCTOR_CERTIFICATE_NO: String? = null,
    val DOCTOR_CODE: String? = null,
    val DOCTOR_ID: String? = null,
    val DOCTOR_NAME: String? = null,
    val DOCTOR_TITLE: String? = null,
    val ID: String? = null,
    val ID_CARD_NO: String? = null,
    val IS_EXPERT: String? = null,
    val MEDICAL_ID: String? = null,
    val MEDICAL_NAME: String? = null,
    val PHONE_NUMBER: String? = null,
    val PHOTO: String? = null,
    val REGISTER_FEE: String? = null,
    var orgCode: String? = null,
    var deptCodes: String? = null,
    var userName: String? = null,
    var idCard: String? = null,
    var mobile: String? = null,
    var birth: String? = null
) : Serializable
