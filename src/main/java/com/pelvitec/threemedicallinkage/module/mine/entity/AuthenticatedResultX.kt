/*
 * Holds one page of AuthenticatedData items with its index, size and totals.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class AuthenticatedResultX(
    val `data`: List<AuthenticatedData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
