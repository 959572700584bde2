package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

// Reply of nps-auth/frm/getUsersByType: result[0].list
data class DocDtResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: List<DocDtList>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()

data class DocDtList(val list: List<DocDtData>)
