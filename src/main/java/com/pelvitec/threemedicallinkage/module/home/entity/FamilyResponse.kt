/*
 * Extends BaseResponse with a list of FamilyResult entries plus service info, sid, version and
 * metric strings.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class FamilyResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val result: List<FamilyResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
) : BaseResponse()
