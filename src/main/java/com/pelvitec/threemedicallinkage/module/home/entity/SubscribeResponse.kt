/*
 * Models a subscribe reply that extends BaseResponse and carries per-item SubscribeResult entries
 * in result; fields typed Any need casts before use.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class SubscribeResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<SubscribeResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
