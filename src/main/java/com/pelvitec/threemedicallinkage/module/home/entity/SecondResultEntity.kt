/*
 * Generic wrapper holding a nullable DoubleResultEntity of T, null by default.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class SecondResultEntity<T>(
        val result: DoubleResultEntity<T>? = null
)
