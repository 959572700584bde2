/*
 * Holds one page of DailyData items with its page index, page size and total counts.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class DailyResultX(
    val data: List<DailyData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
