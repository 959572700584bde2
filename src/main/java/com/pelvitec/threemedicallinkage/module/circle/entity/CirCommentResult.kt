/*
 * Holds a success flag, a typed CirCommentResultX page in result, and envelope fields typed only
 * as Any.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

data class CirCommentResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: CirCommentResultX,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
