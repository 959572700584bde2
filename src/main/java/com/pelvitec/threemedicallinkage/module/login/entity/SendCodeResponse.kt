/*
 * Reply to a send-code request built on BaseResponse; only result and sid are typed, and the other
 * fields stay Any.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.pelvitec.lib.http.BaseResponse

data class SendCodeResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: SendResult,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
