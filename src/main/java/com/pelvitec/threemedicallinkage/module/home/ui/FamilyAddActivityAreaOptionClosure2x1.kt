/*
 * Handles confirmation in the province/city/area picker. It turns the three selected indexes into
 * names from the view model's province tree, stores them on the activity and writes them into the
 * address label.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.pelvitec.threemedicallinkage.R

/**
 * 省市区确认回调
 */
internal class FamilyAddActivityAreaOptionClosure2x1(private val closure: FamilyAddActivityAreaOptionClosure2) :
    OnOptionsSelectListener {
    /**
     * The three indexes are positions in the province, city and area lists that were passed to
     * setPicker.
     */
    override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
        val activity = closure.activity
        // If no province data has been loaded, the selection is ignored and the label stays as it
        // was.
        val provinceEntityList = activity.viewModel.getProvinceList() ?: return
        // This assumes getProvinceList has the same order as the UI lists shown in the picker, so
        // each index points at the same entry.
        val provinceEntity = provinceEntityList[options1]
        val cityEntity = provinceEntity.cityList[options2]
        val areaEntity = cityEntity.areaList[options3]
        activity.provinceName = provinceEntity.provinceName
        activity.cityName = cityEntity.cityName
        activity.areaName = areaEntity.areaName
        val tv = activity.findViewById<TextView>(R.id.tv_family_address)
        // Joined with spaces and a trailing space, for example "A B C "; setAddInfo saves this
        // text verbatim as the address.
        val tx = provinceEntity.provinceName + " " + cityEntity.cityName +
                " " + areaEntity.areaName + " "
        tv.text = tx
    }

}
