/*
 * Holds one area's id and name, and a picker displays it by areaName.
 */
package com.pelvitec.threemedicallinkage.utils

import com.contrarywind.interfaces.IPickerViewData

data class AreaEntity(
        val id: Int,
        val areaName: String = ""
) : IPickerViewData {
    override fun getPickerViewText(): String = areaName
}
