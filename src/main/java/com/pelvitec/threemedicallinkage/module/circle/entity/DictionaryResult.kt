/*
 * Carries one record of code fields as an immutable, Serializable data class.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

import java.io.Serializable

/**
 * Every property defaults to an empty string or zero, so a no-argument instance has no null
 * fields.
 */
data class DictionaryResult(
    val changed: String = "",
    val changer: String = "",
    val codeDesc: String = "",
    val codeName: String = "",
    val codeTypeGkey: String = "",
    val codeTypeName: String = "",
    val codeValue: String = "",
    val created: String = "",
    val creator: String = "",
    val gkey: String = "",
    val isDeleted: Int = 0
):Serializable
