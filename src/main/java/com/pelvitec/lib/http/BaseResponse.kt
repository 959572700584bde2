package com.pelvitec.lib.http

/**
 * 所有接口返回的基类：code 状态码，desc 描述
 */
open class BaseResponse {
    var code: Int? = null
    var desc: String? = null
}
