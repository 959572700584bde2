/*
 * Top-level reply, a BaseResponse subclass, whose result list holds MedicalUseResult envelopes,
 * each wrapping one MedicalUseResultX page.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

data class MedicalUseResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val result: List<MedicalUseResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
):BaseResponse()
