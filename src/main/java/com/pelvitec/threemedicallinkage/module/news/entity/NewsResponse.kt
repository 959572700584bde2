/*
 * A BaseResponse whose result is a list of mutable NewsOneData lists.
 */
package com.pelvitec.threemedicallinkage.module.news.entity

import com.pelvitec.lib.http.BaseResponse

data class NewsResponse(
        //返回的数据: result[0] 为通知列表
        val result: List<MutableList<NewsOneData>>
) : BaseResponse()
