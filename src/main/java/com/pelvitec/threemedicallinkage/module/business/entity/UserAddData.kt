/*
 * Five string fields of one user record, made Serializable so Java serialization can write
 * instances.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

import java.io.Serializable

data class UserAddData(
    val T_AUTH_USER_GKEY: String,
    val T_AUTH_USER_ID: String,
    val T_AUTH_USER_ID_CARD: String,
    val T_AUTH_USER_USER_NAME: String,
    val T_AUTH_USER_BIRTH: String
): Serializable
