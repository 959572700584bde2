/*
 * Describes one search result entry: a success flag, paging and total fields typed Any, and its
 * payload held in a UserSearchResultX.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class UserSearchResult(
    val debugInfo: Any,
    val gkeys: Any,
    val message: Any,
    val npsFields: Any,
    val pageNum: Any,
    val pageSize: Any,
    val pojoFullName: Any,
    val result: UserSearchResultX,
    val success: Boolean,
    val sum: Any,
    val total: Any
)
