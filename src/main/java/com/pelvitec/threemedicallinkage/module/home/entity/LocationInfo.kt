/*
 * Records a floor id, a time and x/y positions, each a nullable string that defaults to empty.
 */
package com.pelvitec.threemedicallinkage.module.home.entity

data class LocationInfo (
    val createTime: String? ="",
    val floorId: String? = "",
    val xPosition: String? = "",
    val yPosition: String? = ""
)
