/*
 * Models an access response: a list of AccessResult entries plus service, metric and version
 * fields, built on BaseResponse.
 */
package com.pelvitec.threemedicallinkage.module.access.entity

import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.threemedicallinkage.module.circle.entity.ServiceInfo

/**
 * Fields typed Any accept any value, so callers must cast them before use.
 */
data class AccessResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<AccessResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
): BaseResponse()
