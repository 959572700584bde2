/*
 * Carries a single string result that defaults to null when unset.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class ResultStringEntity(
    val result: String? = null
)
