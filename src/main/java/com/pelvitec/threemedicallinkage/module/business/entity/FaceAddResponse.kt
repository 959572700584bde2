/*
 * Response model extending BaseResponse whose only typed fields are the FaceResult result and
 * String sid; all others are Any.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * As a data class, equals, hashCode and copy use only these nine constructor fields, not
 * BaseResponse state.
 */
data class FaceAddResponse(
        val exceptionGkey: Any,
        val metrics: Any,
        val params: Any,
        val responseCode: Any,
        val result: FaceResult,
        val serviceInfo: Any,
        val sid: String,
        val totalMetrics: Any,
        val version: Any
) : BaseResponse()
