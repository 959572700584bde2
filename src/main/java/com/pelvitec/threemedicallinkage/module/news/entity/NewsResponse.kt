package com.pelvitec.threemedicallinkage.module.news.entity

import com.pelvitec.lib.http.BaseResponse

data class NewsResponse(
        val exceptionGkey: Any,
        val metrics: Any,
        val params: Any,
        //返回的数据: result[0] 为通知列表
        val result: List<MutableList<NewsOneData>>,
        val serviceInfo: Any,
        val sid: String,
        val totalMetrics: Any,
        val version: Any
) : BaseResponse()
