/*
 * Response model extending BaseResponse; its result nests MineResult in two list levels, and most
 * other fields are untyped Any.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

data class MineResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: List<List<MineResult>>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
