/*
 * Innermost level: one page of DoctorData with its index, size, total and page count.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class DoctorResultX(
    val data: List<DoctorData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
