/*
 * One page of WearData rows, with page index, size, totals and page count.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class WearResultX(
    val data: List<WearData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
