/*
 * Holds one daily item's fields as an immutable, Java-serializable data class, with every value
 * kept as a String, even the deleted flag and version.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * Being a data class, equality and hashCode compare all eleven fields.
 */
data class DailyData(
        val T_BASE_DAILY_PRO_CHANGED: String,
        val T_BASE_DAILY_PRO_CHANGER: String,
        val T_BASE_DAILY_PRO_CONTENT: String,
        val T_BASE_DAILY_PRO_CREATED: String,
        val T_BASE_DAILY_PRO_CREATOR: String,
        val T_BASE_DAILY_PRO_GKEY: String,
        val T_BASE_DAILY_PRO_IS_DELETED: String,
        val T_BASE_DAILY_PRO_TAGS: String,
        val T_BASE_DAILY_PRO_TITLE: String,
        val T_BASE_DAILY_PRO_VERSION: String,
        val T_BASE_DAILY_PRO_COVER: String
) : Serializable
