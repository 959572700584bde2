/*
 * Extends BaseResponse with a nested list-of-lists of ProvincesResult items; sid is the only other
 * field with a concrete type.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

data class ProvincesResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val responseCode: Any,
    val result: List<List<ProvincesResult>>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
