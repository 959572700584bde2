/*
 * Models a reply that extends BaseResponse and carries AuthenticatedResult entries with service
 * metadata.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * exceptionGkey and params are typed Any, so readers must cast them.
 */
data class AuthenticatedResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val result: List<AuthenticatedResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
