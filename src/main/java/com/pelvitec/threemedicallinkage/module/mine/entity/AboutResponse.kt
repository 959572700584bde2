package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * @Description:App信息实体
 */
data class AboutResponse(
    val exceptionGkey: Any,
    val metrics: String,
    val params: Any,
    val responseCode: Any,
    val result: List<AboutResult>,
    val serviceInfo: ServiceInfo,
    val sid: String,
    val totalMetrics: String,
    val version: Int
):BaseResponse()
