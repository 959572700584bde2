/*
 * Holds one record as nullable fields that all default to null, so an instance can be built with
 * no arguments, and implements Serializable so instances can go through Java object serialization.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * The var fields (name, phone, address, birthday, ID card, sex, nation, relatives type, live type,
 * work unit) can be reassigned after construction, while the key, audit, version and flag fields
 * are read-only; the generated equals, hashCode and copy use every field.
 */
data class FamilyData(var T_BASE_TRUSTEESHIP_ADDR: String? = null,
val T_BASE_TRUSTEESHIP_AREA_ADDR: String? = null,
var T_BASE_TRUSTEESHIP_BIRTHDAY: String? = null,
val T_BASE_TRUSTEESHIP_CHANGED: String? = null,
val T_BASE_TRUSTEESHIP_CHANGER: String? = null,
val T_BASE_TRUSTEESHIP_CREATED: String? = null,
val T_BASE_TRUSTEESHIP_CREATOR: String? = null,
val T_BASE_TRUSTEESHIP_GKEY: String? = null,
var T_BASE_TRUSTEESHIP_IDCARD: String? = null,
val T_BASE_TRUSTEESHIP_IS_DELETED: Int? = null,
val T_BASE_TRUSTEESHIP_IS_UNBIND: Int? = null,
var T_BASE_TRUSTEESHIP_LIVE_TYPE: String? = null,
val T_BASE_TRUSTEESHIP_MI_NO: String? = null,
var T_BASE_TRUSTEESHIP_NAME: String? = null,
var T_BASE_TRUSTEESHIP_NATION: String? = null,
var T_BASE_TRUSTEESHIP_PHONE: String? = null,
var T_BASE_TRUSTEESHIP_RELATIVES_TYPE: String? = null,
val T_BASE_TRUSTEESHIP_RESIDENT_GKEY: String? = null,
var T_BASE_TRUSTEESHIP_SEX: String? = null,
val T_BASE_TRUSTEESHIP_USER_GKEY: String? = null,
val T_BASE_TRUSTEESHIP_VERSION: String? = null,
var T_BASE_TRUSTEESHIP_WORK_UNIT: String? = null):Serializable
