/*
 * Holds one user record from a search as eight non-null String properties, covering birth date,
 * gender, identifiers, card numbers, telephone and user name.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class UserSearchData(
    val T_AUTH_USER_BIRTH: String,
    val T_AUTH_USER_GENDER: String,
    val T_AUTH_USER_GKEY: String,
    val T_AUTH_USER_ID: String,
    val T_AUTH_USER_ID_CARD: String,
    val T_AUTH_USER_MEDICARE_CARD: String,
    val T_AUTH_USER_TELPHONE: String,
    val T_AUTH_USER_USER_NAME: String
)
