/*
 * Immutable data-class record of one department row: the department key and name, its
 * organization's code, key and name, and a user name are typed as String, while every other column
 * is left as Any.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

data class Department(
    val CHANGED: Any,
    val CHANGER: Any,
    val CREATED: Any,
    val CREATOR: Any,
    val DEPT_DESC: Any,
    val DEPT_GKEY: String,
    val DEPT_MANAGER_GKEY: Any,
    val DEPT_NAME: String,
    val GKEY: Any,
    val IS_DELETED: Any,
    val LEVELS: Any,
    val ORG_CODE: String,
    val ORG_GKEY: String,
    val ORG_NAME: String,
    val PARENT_DEPT_NAME: Any,
    val PARENT_GKEY: Any,
    val TEL: Any,
    val USER_NAME: String
)
