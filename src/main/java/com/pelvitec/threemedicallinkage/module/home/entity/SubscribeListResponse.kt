/*
 * Models a BaseResponse whose result holds SubscribeList entries; apart from the String sid, its
 * other fields are typed Any.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class SubscribeListResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: List<SubscribeList>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
