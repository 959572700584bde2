/*
 * Wraps a list of CirCommentResult entries with service metadata, as a subtype of BaseResponse.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * exceptionGkey and params are typed Any, so they accept any non-null value.
 */
data class CirCommentResponse(
        val exceptionGkey: Any,
        val metrics: String,
        val params: Any,
        val result: List<CirCommentResult>,
        val serviceInfo: ServiceInfo,
        val sid: String,
        val totalMetrics: String,
        val version: Int
):BaseResponse()
