/*
 * Turns a successful region lookup into a city picker. The status always goes to the activity
 * first. Then the names from the first result list feed a SelectNumDialog, which replaces
 * activity.provinceDialog and is shown at once.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import androidx.lifecycle.Observer
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog

class InfoActivityInitViewModelClosure6(private val activity: InfoActivity) : Observer<HttpResponse<ProvincesResponse>> {
    override fun onChanged(response: HttpResponse<ProvincesResponse>) {
        activity.handlerResponseStatus(response.status, response.statusTip)
        if (response.status == HttpResponseStatus.Status.SUCCESS) {
            // If the response, its result or the first inner list is missing, nothing more happens
            // after the status has been handled, and no dialog is built.
            val cityList = response.response?.result?.getOrNull(0) ?: return
            val cityListName = ArrayList<String>()
            for (city in cityList)
                cityListName.add(city.NAME_CN)
            activity.provinceDialog = SelectNumDialog(activity, activity.getString(R.string.info_city_hint), cityListName) {
                // Names are added in cityList order, so a non-negative index matches the same
                // entry and goes to setAddressInfo with level 1. A negative index gets the
                // no-address toast.
                if (it >= 0) {
                    activity.setAddressInfo(1, it, cityList)
                } else {
                    activity.toast(activity.getString(R.string.tv_no_address))
                }
            }
            activity.provinceDialog?.showPopupWindow()

        }
    }
}
