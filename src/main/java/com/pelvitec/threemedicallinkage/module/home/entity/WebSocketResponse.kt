/*
 * User and location details carried in a WebSocket message.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

/**
 * Defaults give each field an empty string or empty mutable list when not passed.
 */
data class WebSocketResponse(
    val headPortraitUrl: String? = "",
    val hospitalCode: String? = "",
    val locationInfo: MutableList<LocationInfo> = mutableListOf(),
    val mobileNumber: String? = "",
    val realName: String? = "",
    val userId: String? = "",
    val userName: String? = ""
)
