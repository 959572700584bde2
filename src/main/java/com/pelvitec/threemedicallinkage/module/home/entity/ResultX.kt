/*
 * One page of BannerData items with index, size and totals.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class ResultX(
    val data: List<BannerData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
