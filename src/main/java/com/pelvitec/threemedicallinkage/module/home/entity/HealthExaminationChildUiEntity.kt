/*
 * Pairs one check item's name with its result, both nullable, for display.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class HealthExaminationChildUiEntity(
    val checkItem: String? = null,
    val result: String? = null
)
