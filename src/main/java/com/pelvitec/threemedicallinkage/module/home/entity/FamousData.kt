/*
 * Holds one immutable record of seventeen values: an untyped list, two integer fields and fourteen
 * strings, with no logic of its own.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

/**
 * None of the constructor parameters is nullable or has a default, so every value must be
 * supplied; the generated equals, hashCode and copy use all seventeen.
 */
data class FamousData(
    val T_BASE_FAMOUS_DOCTOR_AVATAR: List<Any>,
    val T_BASE_FAMOUS_DOCTOR_BE_GOOD_AT: String,
    val T_BASE_FAMOUS_DOCTOR_CHANGED: String,
    val T_BASE_FAMOUS_DOCTOR_CHANGER: String,
    val T_BASE_FAMOUS_DOCTOR_CREATED: String,
    val T_BASE_FAMOUS_DOCTOR_CREATOR: String,
    val T_BASE_FAMOUS_DOCTOR_DETAIL: String,
    val T_BASE_FAMOUS_DOCTOR_DOCTOR_ID_GKEY: String,
    val T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME: String,
    val T_BASE_FAMOUS_DOCTOR_GKEY: String,
    val T_BASE_FAMOUS_DOCTOR_IS_DELETED: Int,
    val T_BASE_FAMOUS_DOCTOR_IS_SHOW: Int,
    val T_BASE_FAMOUS_DOCTOR_ORG_NAME: String,
    val T_BASE_FAMOUS_DOCTOR_TAGS: String,
    val T_BASE_BANNER_INFO_IMAGE_PATH: String,
    val T_AUTH_USER_AVATAR_URL:String,
    val T_BASE_FAMOUS_DOCTOR_VERSION: String
)
