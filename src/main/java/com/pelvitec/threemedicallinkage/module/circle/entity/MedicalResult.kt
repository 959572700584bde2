/*
 * One entry of the response's result list, with its success flag and the page in result.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

data class MedicalResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: MedicalResultX,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
