/*
 * Holds one entry of a subscribe reply; only result and success are typed, and every other field
 * is Any.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class SubscribeResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: String,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
