/*
 * Pairs optional text content with a mutable selection flag, unselected by default.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class SingelResponse(
        var isSelected: Boolean = false,
        val content: String? = ""
)
