/*
 * Carries an authentication outcome with String idCard and userName, plus a facePath that
 * AuthPutResult lacks.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class AuthResult(
    val authenticatedBefore: Boolean,
    val hasDuplicateUser: Boolean,
    val idCard: String,
    val imageFile: Boolean,
    val match: Boolean,
    val score: Double,
    val userName: String,
    val facePath: String
)
