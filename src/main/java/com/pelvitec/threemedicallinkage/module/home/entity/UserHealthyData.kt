/*
 * Holds one user's health measurements and habits; every field is a nullable String that defaults
 * to null, so an instance can be built from any subset of values.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * Serializable allows Java serialization; creation time and creator are val, so only those two
 * stay fixed after construction.
 */
data class UserHealthyData(
    var T_BASE_USER_HEALTHY_BLOOD_PRESSURE: String? = null,  //血压
    val T_BASE_USER_HEALTHY_CREATED: String? = null,// 创建时间
    val T_BASE_USER_HEALTHY_CREATOR: String? = null, // 创建人
    var T_BASE_USER_HEALTHY_DIETARY_STRUCTURE: String? = null,
    var T_BASE_USER_HEALTHY_HEART: String? = null,
    var T_BASE_USER_HEALTHY_HEIGHT: String? = null,// 身高
    var T_BASE_USER_HEALTHY_IS_DRINK: String? = null,
    var T_BASE_USER_HEALTHY_IS_SMOKING: String? = null,// 是否抽烟
    var T_BASE_USER_HEALTHY_MOTION_TIME: String? = null,
    var T_BASE_USER_HEALTHY_OTHER_INFO: String? = null,
    var T_BASE_USER_HEALTHY_PULSE: String? = null,// 脉搏
    var T_BASE_USER_HEALTHY_STEPS: String? = null,  // 步数
    var T_BASE_USER_HEALTHY_WEIGHT: String? = null //体重值
):Serializable
