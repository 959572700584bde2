/*
 * Holds one page of CirCommentData items with page index, size and totals.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

data class CirCommentResultX(
    val data: List<CirCommentData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
