package com.pelvitec.threemedicallinkage.module.home.entity

import com.google.gson.annotations.SerializedName

/**
 * 健康检查item实体类
 */

data class HealthCheckEntity(
    @SerializedName("T_BASE_INSPECTION_REPORT_CHECK_ITEM")
    val title: String? = null,//项目名称

    @SerializedName("T_BASE_INSPECTION_REPORT_CHECK_DEPT_NAME")
    val departmentName: String? = null,//科室名称

    @SerializedName("T_BASE_INSPECTION_REPORT_CHECK_REPORT")
    val reportType: String? = null,  //结果内容

    @SerializedName("T_BASE_INSPECTION_REPORT_CHECK_RESULT_DESC")
    val result: String? = null,  //检查结果

    @SerializedName("T_BASE_INSPECTION_REPORT_CHECK_RESULT_ADVICE")
    val resultAdvice: String? = null  //结果提示
)
