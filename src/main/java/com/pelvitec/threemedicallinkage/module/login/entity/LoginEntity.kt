/*
 * Login payload read by Gson, holding login id, encoded password, auth code and user info.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.google.gson.annotations.SerializedName

data class LoginEntity(
    val loginId: String,
    val pwdEncoded: String,
    @SerializedName("authCode")
    val authCode: String,
    @SerializedName("userinfo")
    val userInfo: UserInfoEntity,
)
