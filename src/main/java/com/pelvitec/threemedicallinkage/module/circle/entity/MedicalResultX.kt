/*
 * One page of MedicalData with its index, size and totals.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

/**
 * data defaults to an empty list when none is passed.
 */
data class MedicalResultX(
    val data: List<MedicalData> = mutableListOf(),
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
