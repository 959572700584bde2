/*
 * Holds one result envelope with a Boolean success flag and a ResultXX payload; every other field
 * is typed Any.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class MedicalResultResultX(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: ResultXX,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
