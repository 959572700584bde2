package com.pelvitec.lib.base

import com.google.gson.annotations.SerializedName

/**
 * Description: 物流信息实体
 */
data class ShippingDetailEntity(
    val time:String = "",
    @SerializedName("ftime")
    val finalTime:String = "",
    val context:String = ""
)
