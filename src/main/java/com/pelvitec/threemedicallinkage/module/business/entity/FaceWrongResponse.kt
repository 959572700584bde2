/*
 * Wraps a list of FaceWrongResult entries together with service details, metrics text and a
 * version number, extending BaseResponse.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Fields typed Any accept values of any shape, so readers must check or cast them.
 */
data class FaceWrongResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<FaceWrongResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
