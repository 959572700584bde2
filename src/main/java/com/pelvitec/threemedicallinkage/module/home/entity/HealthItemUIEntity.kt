/*
 * Holds optional title and content text plus a top-margin flag, all defaulted.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class HealthItemUIEntity(
    val title: String? = null,
    val content: String? = null,
    val hasMarginTop: Boolean = false
)
