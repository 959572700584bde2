package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

/**
 * Response whose result defaults to an empty list of SecondResultEntity<T>.
 */
data class BaseDoubleResultResponse<T>(
    val result: MutableList<SecondResultEntity<T>> = mutableListOf()
) : BaseResponse()
