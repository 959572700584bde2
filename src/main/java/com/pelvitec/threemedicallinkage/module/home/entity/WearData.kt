/*
 * Holds wearable readings and the wearable's name, all as Strings; Serializable lets it pass
 * through Java serialization, so any added field must be serializable too.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

data class WearData(
    val T_BASE_SMART_WEARABLE_BLOOD_PRESSURE: String,
    val T_BASE_SMART_WEARABLE_CREATED: String,
    val T_BASE_SMART_WEARABLE_HEART_RATE_DETECTION: String,
    val T_BASE_SMART_WEARABLE_STEPS: String,
    val T_BASE_SMART_WEARABLE_SLEEP: String,
    val T_BASE_SMART_WEARABLE_THERMOMETRY: String,
    val T_BASE_SMART_WEARABLE_WEARABLE_NAME: String
):Serializable
