/*
 * Holds one about-us record as an immutable value: content, creator and changer fields, key,
 * version and an integer deletion flag.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

/**
 * All properties are read-only and non-nullable, and the data class provides equals, hashCode,
 * toString and copy based on them.
 */
data class AboutResultX(
    val T_BASE_ABOUT_US_INFO_CHANGED: String,
    val T_BASE_ABOUT_US_INFO_CHANGER: String,
    val T_BASE_ABOUT_US_INFO_CONTENT: String,
    val T_BASE_ABOUT_US_INFO_CREATED: String,
    val T_BASE_ABOUT_US_INFO_CREATOR: String,
    val T_BASE_ABOUT_US_INFO_GKEY: String,
    val T_BASE_ABOUT_US_INFO_IS_DELETED: Int,
    val T_BASE_ABOUT_US_INFO_VERSION: String
)
