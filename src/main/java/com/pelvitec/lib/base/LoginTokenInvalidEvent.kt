package com.pelvitec.lib.base

/**
 * token 失效事件
 */
class LoginTokenInvalidEvent(val tokenInvalid: Boolean = true)
