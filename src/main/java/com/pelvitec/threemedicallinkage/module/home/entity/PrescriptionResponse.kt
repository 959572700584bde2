/*
 * Holds a prescription response: a list of PrescriptionResult entries plus service info and
 * metrics, extending BaseResponse.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class PrescriptionResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val result: List<PrescriptionResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
): BaseResponse()
