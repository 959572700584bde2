/*
 * Holds one immutable record for a face-match result: a match flag and factor, image and file
 * URLs, operator and photo-subject identity, organization and department, and call and verify
 * times.
 */
package com.pelvitec.threemedicallinkage.module.business.entity

/**
 * All 25 properties are non-null vals without defaults, so every one must be supplied. The
 * data-class equality compares all of them. Fields typed Any need a cast before type-specific use.
 */
data class FaceCorrection(
    val CALL_TIME: String,
    val CAMERA_GKEY: Any,
    val CORRECTION_DONE: Any,
    val DEPT_GKEY: Any,
    val DEPT_NAME: Any,
    val FACE_IMAGE_PATH_URL: String,
    val GENDER: Any,
    val GKEY: Any,
    val HISTORY_FACE_IMAGE_URL: String,
    val MATCH: Boolean,
    val MATCH_FACTOR: Double,
    val MEDICAL_FILE_URL: String,
    val MEDICARE_CARD: String,
    val MESSAGE: String,
    val OLD_FACE_PHOTO: Any,
    val OPERATOR_ID_CARD: String,
    val OPERATOR_USER_GKEY: String,
    val OPERATOR_USER_NAME: String,
    val ORG_GKEY: String,
    val ORG_NAME: String,
    val PHOTO: Any,
    val PHOTO_PATH: String,
    val PHOTO_USER_ID_CARD: String,
    val PHOTO_USER_NAME: String,
    val VERIFY_TIME: String
)
