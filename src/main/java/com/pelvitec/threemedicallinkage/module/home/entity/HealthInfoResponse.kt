/*
 * Extends BaseResponse with a typed HealthInfoResult in result and a String sid; every other field
 * stays untyped Any.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class HealthInfoResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val responseCode: Any,
    val result: HealthInfoResult,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
