/*
 * One page of PrescriptionData items with index, size and totals.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class PrescriptionResultX(
    val data: List<PrescriptionData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
