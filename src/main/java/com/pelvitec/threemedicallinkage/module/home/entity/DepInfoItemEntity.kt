package com.pelvitec.threemedicallinkage.module.home.entity

/**
 * Item model with upper-case property names as they stand; every field is a non-null String.
 */
data class DepInfoItemEntity(
	var DEPT_NAME: String,
	var REGISTER_FEE: String,
	var CHANGED: String,
	var ID: String,
	var MEDICAL_DEPT_GKEY: String,
	var DEPT_GROUP: String,
	var DEPT_TYPE: String
)
