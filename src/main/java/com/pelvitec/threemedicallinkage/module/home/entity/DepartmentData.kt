/*
 * Holds one department record: name, description, level, organization and parent keys, plus
 * creator and change audit fields.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

import java.io.Serializable

/**
 * IS_DELETED is an Int rather than a Boolean, and DEPT_MANAGER_GKEY, PARENT_GKEY and TEL are typed
 * Any, so readers must cast them before use.
 */
data class DepartmentData(
    val CHANGED: String,
    val CHANGER: String,
    val CREATED: String,
    val CREATOR: String,
    val DEPT_DESC: String,
    val DEPT_MANAGER_GKEY: Any,
    val DEPT_NAME: String,
    val GKEY: String,
    val IS_DELETED: Int,
    val LEVELS: String,
    val ORG_GKEY: String,
    val PARENT_GKEY: Any,
    val TEL: Any
): Serializable
