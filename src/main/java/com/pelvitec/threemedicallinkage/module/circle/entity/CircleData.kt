/*
 * Carries one circle record as immutable values; all fields except EXT_COVER use
 * T_BASE_CIRCLE_INFO names.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

/**
 * Reported, deleted and top markers are Int; every other field, timestamps included, is String.
 */
data class CircleData(
    val EXT_COVER: String,
    val T_BASE_CIRCLE_INFO_ACCO_RESIDENT_GKEY: String,
    val T_BASE_CIRCLE_INFO_CHANGED: String,
    val T_BASE_CIRCLE_INFO_CHANGER: String,
    val T_BASE_CIRCLE_INFO_CONTENT: String,
    val T_BASE_CIRCLE_INFO_CREATED: String,
    val T_BASE_CIRCLE_INFO_CREATOR: String,
    val T_BASE_CIRCLE_INFO_GKEY: String,
    val T_BASE_CIRCLE_INFO_IS_BE_REPORTED: Int,
    val T_BASE_CIRCLE_INFO_IS_DELETED: Int,
    val T_BASE_CIRCLE_INFO_IS_TOP: Int,
    val T_BASE_CIRCLE_INFO_TITLE: String,
    val T_BASE_CIRCLE_INFO_VERSION: String
) {
}
