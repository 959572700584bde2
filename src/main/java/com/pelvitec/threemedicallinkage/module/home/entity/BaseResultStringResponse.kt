package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Response whose result list may be null and defaults to an empty list.
 */
data class BaseResultStringResponse(
    val result: MutableList<ResultStringEntity>? = mutableListOf()
) : BaseResponse()
