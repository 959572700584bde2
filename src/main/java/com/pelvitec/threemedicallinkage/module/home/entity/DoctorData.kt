/*
 * Holds one doctor record as a flat, immutable set of string and integer fields plus an avatar
 * URL, and implements Serializable so instances can be written whole to Java object streams.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * As a data class, equality, hashing, toString and copy cover all fifteen properties; none is
 * nullable, so every value must be supplied when constructing.
 */
data class DoctorData(
    val T_BASE_DOCTOR_RECOMMEND_CHANGED: String,
    val T_BASE_DOCTOR_RECOMMEND_CHANGER: String,
    val T_BASE_DOCTOR_RECOMMEND_CREATED: String,
    val T_BASE_DOCTOR_RECOMMEND_CREATOR: String,
    val T_BASE_DOCTOR_RECOMMEND_DEPT_NAME: String,
    val T_BASE_DOCTOR_RECOMMEND_DOCTOR_ID_GKEY: String,
    val T_BASE_DOCTOR_RECOMMEND_DOCTOR_NAME: String,
    val T_BASE_DOCTOR_RECOMMEND_GKEY: String,
    val T_BASE_DOCTOR_RECOMMEND_IS_DELETED: Int,
    val T_BASE_DOCTOR_RECOMMEND_ORG_ID_GKEY: String,
    val T_BASE_DOCTOR_RECOMMEND_ORG_NAME: String,
    val T_BASE_DOCTOR_RECOMMEND_RECOMMENDED: Int,
    val T_BASE_DOCTOR_RECOMMEND_SORT_NUMBER: String,
    val T_BASE_DOCTOR_RECOMMEND_VERSION: String,
    val T_AUTH_USER_AVATAR_URL: String
):Serializable
