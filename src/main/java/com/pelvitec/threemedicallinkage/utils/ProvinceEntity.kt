/*
 * A province read from region.json, holding its cities under the JSON key "citys".
 */
package com.pelvitec.threemedicallinkage.utils

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class ProvinceEntity(val provinceId: Int, val provinceName: String = "",
                          @SerializedName("citys") val cityList: List<CityEntity> = ArrayList()) : IPickerViewData {
    /**
     * Picker wheels show the province name.
     */
    override fun getPickerViewText(): String {
        return provinceName
    }
}
