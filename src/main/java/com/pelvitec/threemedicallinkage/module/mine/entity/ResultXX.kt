/*
 * Holds one page of MedicalResultData with its index, size, total and totalPage.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class ResultXX(
    val `data`: List<MedicalResultData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
