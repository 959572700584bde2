/*
 * Groups one health-examination type, doctor and check date with the child rows shown under it.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class HealthExaminationUIEntity(
    val type: String? = null,
    var doctorName: String? = null,
    var checkDate: String? = null,
    val list: MutableList<HealthExaminationChildUiEntity> = mutableListOf()
)
