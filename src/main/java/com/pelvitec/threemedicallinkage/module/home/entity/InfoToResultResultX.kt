/*
 * Holds one page of InfoToResultData along with its index, size, total and page count.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class InfoToResultResultX(
    val `data`: List<InfoToResultData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
