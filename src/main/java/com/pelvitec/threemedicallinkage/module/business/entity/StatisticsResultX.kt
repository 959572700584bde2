/*
 * A single statistics row holding one integer field, EXT_HEAD_COUNT.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class StatisticsResultX(
    val EXT_HEAD_COUNT: Int
)
