/*
 * Nullable code and message default to null, and data defaults to an empty mutable list.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class DepInfoEntity(
	var code: String? = null,
	var message: String? = null,
	var data: MutableList<DepInfoItemEntity> = mutableListOf()
)
