/*
 * Holds one circle comment record as ten read-only values: nine strings and an integer IS_DELETED
 * value.
 */
package com.pelvitec.threemedicallinkage.module.circle.entity

/**
 * As a data class, two instances are equal only when all ten properties match, and copy() can
 * change single values.
 */
data class CirCommentData(
        val T_BASE_CIRCLE_COMMENT_ACCO_RESIDENT_GKEY: String,
        val T_BASE_CIRCLE_COMMENT_CHANGED: String,
        val T_BASE_CIRCLE_COMMENT_CHANGER: String,
        val T_BASE_CIRCLE_COMMENT_CIRCLE_GKEY: String,
        val T_BASE_CIRCLE_COMMENT_CONTENT: String,
        val T_BASE_CIRCLE_COMMENT_CREATED: String,
        val T_BASE_CIRCLE_COMMENT_CREATOR: String,
        val T_BASE_CIRCLE_COMMENT_GKEY: String,
        val T_BASE_CIRCLE_COMMENT_IS_DELETED: Int,
        val T_BASE_CIRCLE_COMMENT_VERSION: String
)
