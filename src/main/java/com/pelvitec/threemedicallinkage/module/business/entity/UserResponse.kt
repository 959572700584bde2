/*
 * Holds one user's profile under T_AUTH_USER_ field names, each a nullable String that defaults to
 * empty.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import java.io.Serializable

/**
 * Serializable works for this class because every field is a String, which is itself serializable.
 */
data class UserResponse(

        var T_AUTH_USER_GKEY:String ?="",
        var T_AUTH_USER_USER_NAME:String?="",
        var T_AUTH_USER_ID_CARD:String ?="",
        var T_AUTH_USER_TELPHONE:String ?="",
        var T_AUTH_USER_GENDER:String ?="",
        var T_AUTH_USER_EMERGENCY_CONTACT:String ?="",
        var T_AUTH_USER_EMERGENCY_CONTACT_NUMBER:String ?="",
        var T_AUTH_USER_BIRTH:String ?=""


):Serializable
