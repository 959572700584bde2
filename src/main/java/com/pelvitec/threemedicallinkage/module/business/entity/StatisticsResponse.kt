/*
 * Defines the statistics reply as a BaseResponse subclass. Its result list holds StatisticsResult
 * pages, and each page holds StatisticsResultX rows.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import com.pelvitec.lib.http.BaseResponse

data class StatisticsResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<StatisticsResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
): BaseResponse()
