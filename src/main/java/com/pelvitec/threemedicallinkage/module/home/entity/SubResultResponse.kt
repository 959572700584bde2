/*
 * Response body built on BaseResponse that holds a list of SubResult records, the ServiceInfo of
 * the replying service, and metrics carried as plain strings.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class SubResultResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<SubResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
):BaseResponse()
