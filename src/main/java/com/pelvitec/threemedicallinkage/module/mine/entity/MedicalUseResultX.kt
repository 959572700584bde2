/*
 * One page of MedicalUseData items with its paging counts: index, size, total and page count.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class MedicalUseResultX(
    val data: List<MedicalUseData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
