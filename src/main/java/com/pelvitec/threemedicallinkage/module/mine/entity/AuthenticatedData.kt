/*
 * Holds one resident authentication record as immutable fields, with only the equality, copy and
 * string output that a data class generates.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

/**
 * The ID card back image is typed List<Any>, and the check status and deletion flag are raw Int
 * values with no range check.
 */
data class AuthenticatedData(
    val T_BASE_RESIDENT_AUTH_CHANGED: String,
    val T_BASE_RESIDENT_AUTH_CHANGER: String,
    val T_BASE_RESIDENT_AUTH_CHECK_STATUS: Int,
    val T_BASE_RESIDENT_AUTH_GKEY: String,
    val T_BASE_RESIDENT_AUTH_IDCARD: String,
    val T_BASE_RESIDENT_AUTH_ID_CARD_BACK_IMAGE: List<Any>,
    val T_BASE_RESIDENT_AUTH_ID_CARD_NAME: String,
    val T_BASE_RESIDENT_AUTH_IS_DELETED: Int,
    val T_BASE_RESIDENT_AUTH_MI_NO: String,
    val T_BASE_RESIDENT_AUTH_RESIDENT_GKEY: String
)
