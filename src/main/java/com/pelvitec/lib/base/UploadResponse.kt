package com.pelvitec.lib.base

import com.pelvitec.lib.http.BaseResponse

/**
 *@Description: 文件上传Response
 **/
class UploadResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val responseCode: Any,
    val result: List<UploadEntity>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
):BaseResponse()
