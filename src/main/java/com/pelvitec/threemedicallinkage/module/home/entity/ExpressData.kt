/*
 * Holds one receiving-address record as nullable strings. Every field defaults to null, so the
 * record can be built empty, and Serializable lets Java serialization write and read it whole.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * Name, phone, sex, default flag and location fields are var and can change after construction,
 * while the key, ID card, deleted flag, street and other identifiers are fixed val.
 */
data class ExpressData(
    var T_BASE_RECEIVING_ADDRESS_CITY: String? = null,
    var T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR: String? = null,
    var T_BASE_RECEIVING_ADDRESS_DISTRICT: String? = null,
    val T_BASE_RECEIVING_ADDRESS_GKEY: String? = null,
    val T_BASE_RECEIVING_ADDRESS_IDCARD: String? = null,
    var T_BASE_RECEIVING_ADDRESS_IS_DEFAULT: String? = null,
    val T_BASE_RECEIVING_ADDRESS_IS_DELETED: String? = null,
    val T_BASE_RECEIVING_ADDRESS_MI_NO: String? = null,
    var T_BASE_RECEIVING_ADDRESS_NAME: String? = null,
    var T_BASE_RECEIVING_ADDRESS_PHONE: String? = null,
    var T_BASE_RECEIVING_ADDRESS_PROVINCE: String? = null,
    val T_BASE_RECEIVING_ADDRESS_RESIDENT_GKEY: String? = null,
    var T_BASE_RECEIVING_ADDRESS_SEX: String? = null,
    val T_BASE_RECEIVING_ADDRESS_STREET: String? = null
) : Serializable
