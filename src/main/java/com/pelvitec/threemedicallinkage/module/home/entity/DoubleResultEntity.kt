/*
 * Generic page of T items whose defaults give an empty data list and null paging counters.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class DoubleResultEntity<T>(
    val data: List<T> = arrayListOf(),
    val pageIndex: Int? = null,
    val pageSize: Int? = null,
    val total: Int? = null,
    val totalPage: Int? = null
)
