/*
 * Holds one banner record: an image path and a URL, plus fields for creator, changes, key, version
 * and an integer deletion flag, all non-null.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class BannerData(
    val T_BASE_BANNER_INFO_CHANGED: String,
    val T_BASE_BANNER_INFO_CHANGER: String,
    val T_BASE_BANNER_INFO_CREATED: String,
    val T_BASE_BANNER_INFO_CREATOR: String,
    val T_BASE_BANNER_INFO_GKEY: String,
    val T_BASE_BANNER_INFO_IS_DELETED: Int,
    val T_BASE_BANNER_INFO_URL: String,
    val T_BASE_BANNER_INFO_VERSION: String,
    val T_BASE_BANNER_INFO_IMAGE_PATH: String
)
