/*
 * Pairs code segments with an encoded value, both typed as Any.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class IDCARDENCODE(
    val codeSegements: Any,
    val encoded: Any
)
