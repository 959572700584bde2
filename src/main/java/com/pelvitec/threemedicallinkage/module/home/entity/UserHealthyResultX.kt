/*
 * Holds one page of UserHealthyData with its page index, page size and total counts.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class UserHealthyResultX(
    val data: List<UserHealthyData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
