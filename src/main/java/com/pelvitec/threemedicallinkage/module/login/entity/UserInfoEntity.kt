/*
 * Carries a user's profile, token and expiry values as parsed by Gson. Annotated properties read
 * the JSON key named in their annotation, and the rest read a key matching their own name.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

import com.google.gson.annotations.SerializedName

/**
 * Only nickname, avatar and money are var, so only they can be reassigned after parsing. Nullable
 * fields default to null.
 */
data class UserInfoEntity(
    val id: Int,
    var nickname: String = "",
    val mobile: String = "",
    var avatar: String = "",
    val gender: String ?= null,
    val birthday: String ?= null,
    var money: String = "",
    val area: String ?= null,
    val token: String,
    @SerializedName("chat_id")
    val chatId: String ?= null,
    val user_id: Int,
    @SerializedName("valid_time_text")
    val vipValid: String ?= null,
    @SerializedName("createtime")
    val createTime: Int,
    @SerializedName("expiretime")
    val expireTime: Int,
    @SerializedName("expires_in")
    val expiresIn: Int,
    @SerializedName("loginId")
    val loginId : String ?= null,
    @SerializedName("pwdEncoded")
    val pwdEncoded : String ?= null,
)
