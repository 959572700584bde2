/*
 * One page of user search results, with its paging counts.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class UserSearchResultX(
    val data: List<UserSearchData>,
    val pageIndex: Int,
    val pageSize: Int,
    val total: Int,
    val totalPage: Int
)
