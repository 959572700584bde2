/*
 * Holds one statistics row: an admission date string, an integer count and an organisation name.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class StatisticsAllResultX(
    val EXT_ADMISSION_DATE: String,
    val EXT_DIS_COUNT: Int,
    val T_BASE_COLLE_FACE_ORG_NAME: String
)
