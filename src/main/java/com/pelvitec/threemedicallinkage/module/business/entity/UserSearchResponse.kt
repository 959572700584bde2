/*
 * Wraps a user search reply whose hits arrive in result as a list of UserSearchResult, alongside
 * service, metric and version fields, and extends BaseResponse.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import com.pelvitec.lib.http.BaseResponse

data class UserSearchResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<UserSearchResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
):BaseResponse()
