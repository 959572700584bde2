/*
 * Holds one page of appeal data with its paging counts.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class AppealResultX(
    val data: List<AppealData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
