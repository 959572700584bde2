/*
 * One result entry. Only its rows and success flag are typed, and every other field stays Any.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class StatisticsResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: List<StatisticsResultX>,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
