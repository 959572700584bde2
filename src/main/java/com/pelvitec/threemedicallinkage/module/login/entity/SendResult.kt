/*
 * Send-code outcome with an integer code, a codeKey and a message; exception and result are
 * untyped.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

data class SendResult(
    val code: Int,
    val codeKey: String,
    val exception: Any,
    val msg: String,
    val result: Any
)
