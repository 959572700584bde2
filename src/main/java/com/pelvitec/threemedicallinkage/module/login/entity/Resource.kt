/*
 * Pairs a resource name with its prefix string.
 */
package com.pelvitec.threemedicallinkage.module.login.entity

data class Resource(
    val name: String,
    val prefix: String
)
