/*
 * Models a face-list reply as a BaseResponse carrying typed results and loosely typed extra
 * fields.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Only result and sid have concrete types; every other field is Any, so readers must cast them.
 */
data class FaceListResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val responseCode: Any,
    val result: List<FaceListResult>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
