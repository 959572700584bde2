/*
 * Login response envelope extending BaseResponse, where only result, serviceInfo and sid carry
 * concrete types and the remaining fields stay Any.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.pelvitec.lib.http.BaseResponse

data class LoginDocResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val responseCode: Any,
    val result: LoginDocResult,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
): BaseResponse()
