/*
 * Holds one page of FamousData items with its index, size, total count and page count.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class FamousResultX(
    val data: List<FamousData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
