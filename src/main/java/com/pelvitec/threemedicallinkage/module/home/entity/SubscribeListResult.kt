/*
 * Holds one organization record with its address, phone, coordinates, level, type and parent keys;
 * it implements Serializable, so it can be stored or passed through Java serialization.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * Latitude and longitude are kept as Strings, so callers must parse them before any numeric use.
 */
data class SubscribeListResult(
    val adGkey: String,
    val changed: String,
    val changer: String,
    val created: String,
    val creator: String,
    val foundTime: Any,
    val gkey: String,
    val isDeleted: Int,
    val orgAddress: String,
    val orgCode: String,
    val orgTel: String,
    val orgDesc: String,
    val orgLatitude: String,
    val orgLevelGkey: String,
    val orgLevelName: String,
    val orgLongitude: String,
    val orgName: String,
    val orgPhotoUrl: String,
    val orgTypeGkey: String,
    val parentGkey: String
):Serializable
