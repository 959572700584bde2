/*
 * Response envelope extending BaseResponse; each MedicalResult in result wraps one page of
 * MedicalData records.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

import com.pelvitec.lib.http.BaseResponse

data class MedicalResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<MedicalResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
