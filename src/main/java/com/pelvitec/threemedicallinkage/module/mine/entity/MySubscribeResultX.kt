/*
 * Carries one page of MySubscribeData items plus its index, size, total and page-count numbers.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class MySubscribeResultX(
    val data: List<MySubscribeData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
