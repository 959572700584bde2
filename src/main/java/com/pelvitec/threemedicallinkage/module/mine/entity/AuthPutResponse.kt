/*
 * Models a reply on BaseResponse whose payload is one AuthPutResult.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Only result and sid have fixed types, and the other fields are Any.
 */
data class AuthPutResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: AuthPutResult,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
):BaseResponse()
