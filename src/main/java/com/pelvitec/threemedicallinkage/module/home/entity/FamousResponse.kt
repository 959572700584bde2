/*
 * Outermost response shape: its result list holds FamousResult entries, each of which wraps one
 * FamousResultX page of FamousData items.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class FamousResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val result: List<FamousResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
