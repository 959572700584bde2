/*
 * Wraps a response: a status code, a message and the doctor records.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

/**
 * No property here is nullable or defaulted.
 */
data class DepDoctorEntity(
    val code: String,
    val data: List<DepDoctorData>,
    val message: String
)
