/*
 * Holds one face comparison outcome: a match flag, the score as text, messages and stored image
 * location.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

data class FaceResult(
    val bucketName: String,
    val faceCorrection: FaceCorrection,
    val facePath: String,
    val match: Boolean,
    val message: String,
    val score: String,
    val uploadMsg: String
)
