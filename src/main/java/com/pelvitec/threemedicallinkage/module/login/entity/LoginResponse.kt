/*
 * Login reply that adds a typed LoginEntity result to the BaseResponse fields.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.pelvitec.lib.http.BaseResponse

data class LoginResponse(
    val result: LoginEntity
) : BaseResponse()
