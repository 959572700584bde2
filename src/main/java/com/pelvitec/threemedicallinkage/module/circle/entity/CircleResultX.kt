/*
 * Describes one page of CircleData items with its index, size, total count and page count.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

data class CircleResultX(
        val data: List<CircleData>,
        val pageIndex: Int,
        val pageSize: Int,
        val total: Int,
        val totalPage: Int
)
