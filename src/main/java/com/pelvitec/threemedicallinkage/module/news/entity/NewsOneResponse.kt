/*
 * Extends BaseResponse with a typed result list of NewsOneResult, while most other fields stay
 * untyped as Any.
 */
package com.pelvitec.threemedicallinkage.module.news.entity

import com.pelvitec.lib.http.BaseResponse

data class NewsOneResponse(
        val exceptionGkey: Any,
        val metrics: Any,
        val params: Any,
        //返回的数据
        val result: List<NewsOneResult>,
        val serviceInfo: Any,
        val sid: String,
        val totalMetrics: Any,
        val version: Any
) : BaseResponse()
