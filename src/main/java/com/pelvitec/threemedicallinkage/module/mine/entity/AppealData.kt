/*
 * Holds one appeal record as text fields (title, content, progress, result, phone, people
 * involved) plus an integer deletion flag, and is Serializable so instances can go through Java
 * object serialization.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

import java.io.Serializable

/**
 * Only T_BASE_APPEAL_INFO_CREATED is a var and can be reassigned. All seventeen properties are
 * non-null, and data class equality compares every one of them.
 */
data class AppealData(val T_BASE_APPEAL_INFO_CHANGED: String, val T_BASE_APPEAL_INFO_CHANGER: String, val T_BASE_APPEAL_INFO_COMPLANINT_DATE: String,
                      val T_BASE_APPEAL_INFO_CONTENT: String, var T_BASE_APPEAL_INFO_CREATED: String, val T_BASE_APPEAL_INFO_CREATOR: String,
                      val T_BASE_APPEAL_INFO_GKEY: String, val T_BASE_APPEAL_INFO_HANDLER_NAME: String,
                      val T_BASE_APPEAL_INFO_IS_DELETED: Int,
                      val T_BASE_APPEAL_INFO_PHONE: String,
                      val T_BASE_APPEAL_INFO_PROGRESS: String, val T_BASE_APPEAL_INFO_RESIDENT_GKEY: String,
                      val T_BASE_APPEAL_INFO_RESIDENT_NAME: String,
                      val T_BASE_APPEAL_INFO_RESULT: String, val T_BASE_APPEAL_INFO_TITLE: String,
                      val T_BASE_APPEAL_INFO_TYPE: String, val T_BASE_APPEAL_INFO_VERSION: String) : Serializable
