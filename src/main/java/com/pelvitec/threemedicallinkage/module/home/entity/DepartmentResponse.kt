package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

// Reply of nps-auth/frm/selectDepartmentByOrgGkey
data class DepartmentResponse(
    val exceptionGkey: Any,
    val metrics: Any,
    val params: Any,
    val result: List<DepartmentData>,
    val serviceInfo: Any,
    val sid: String,
    val totalMetrics: Any,
    val version: Any
) : BaseResponse()
