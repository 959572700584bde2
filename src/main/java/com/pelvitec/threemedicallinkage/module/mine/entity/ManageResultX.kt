/*
 * Carries one page of ManageData rows with its page index, page size and totals.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import java.util.ArrayList

data class ManageResultX(
    val `data`: ArrayList<ManageData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
