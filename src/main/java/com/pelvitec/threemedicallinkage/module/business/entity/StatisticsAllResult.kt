/*
 * Wraps one result block: a success flag and its StatisticsAllResultX rows, with paging and the
 * other fields left untyped as Any.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class StatisticsAllResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: List<StatisticsAllResultX>,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
