/*
 * Holds one page of ExpressData entries with its paging counters.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class ExpressResultX(
    val `data`: List<ExpressData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
