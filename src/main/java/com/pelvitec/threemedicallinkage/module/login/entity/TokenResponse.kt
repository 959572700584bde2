/*
 * Holds the fields of an OAuth 2.0 style token reply, which Gson reads from the snake_case JSON
 * keys named in each annotation.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.google.gson.annotations.SerializedName
import com.pelvitec.lib.http.BaseResponse

/**
 * Extends BaseResponse, so it can be used wherever that response type is expected.
 */
data class TokenResponse(


    @SerializedName("access_token")
    val access_token: String,
    @SerializedName("token_type")
    val token_type: String,
    @SerializedName("refresh_token")
    val refresh_token: String,
    @SerializedName("expires_in")
    val expires_in: String,
    @SerializedName("scope")
    val scope: String
) : BaseResponse()
