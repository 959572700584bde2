/*
 * Version-check reply extending BaseResponse, with an upgrade flag, a numeric version, a url and
 * content text.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import com.pelvitec.lib.http.BaseResponse

data class VersionEntity(
    val content: String,
    val upgrade: Boolean,
    val url: String,
    val version: Int
) : BaseResponse()
