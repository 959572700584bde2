/*
 * Holds one city and its areas. The picker displays cityName, and the JSON key areas maps to
 * areaList.
 */
package com.pelvitec.threemedicallinkage.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class CityEntity(
        val cityId: Int,
        val cityName: String = "",
        @SerializedName("areas") val areaList: List<AreaEntity> = mutableListOf()
) : IPickerViewData {
    override fun getPickerViewText(): String = cityName
}
