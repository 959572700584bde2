/*
 * Wraps an AuthResult as the result field of a BaseResponse payload.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import com.pelvitec.lib.http.BaseResponse

data class AuthResponse(val result: AuthResult) : BaseResponse()
