/*
 * Holds an authentication outcome like AuthResult, but with untyped idCard and userName and no
 * facePath.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class AuthPutResult(
    val authenticatedBefore: Boolean,
    val hasDuplicateUser: Boolean,
    val idCard: Any,
    val imageFile: Boolean,
    val match: Boolean,
    val score: Double,
    val userName: Any
)
