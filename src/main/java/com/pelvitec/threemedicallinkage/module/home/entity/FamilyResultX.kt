/*
 * Holds one page of FamilyData items along with its paging counters.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class FamilyResultX(
    val `data`: List<FamilyData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
