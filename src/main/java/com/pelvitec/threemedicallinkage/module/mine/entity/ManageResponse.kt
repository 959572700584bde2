/*
 * Models a response that carries a ManageResult list, service info and metrics.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Subclasses BaseResponse, so code that expects that type accepts it.
 */
data class ManageResponse(
        val exceptionGkey: Any,
        val metrics: String,
        val params: Any,
        val responseCode: Any,
        val result: List<ManageResult>,
        val serviceInfo: ServiceInfo,
        val sid: String,
        val totalMetrics: String,
        val version: Int
) : BaseResponse()
