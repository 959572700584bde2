/*
 * Handles a region lookup response for the county step. After passing the status to the activity,
 * a success builds a county SelectNumDialog from the first result list's NAME_CN values. The
 * dialog is stored in the shared provinceDialog field, which also holds the other levels' pickers,
 * and shown at once.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import androidx.lifecycle.Observer
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog

class InfoActivityInitViewModelClosure7(private val activity: InfoActivity) : Observer<HttpResponse<ProvincesResponse>> {
    override fun onChanged(response: HttpResponse<ProvincesResponse>) {
        activity.handlerResponseStatus(response.status, response.statusTip)
        if (response.status == HttpResponseStatus.Status.SUCCESS) {
            // If the response, result or first list is absent, the observer returns quietly and
            // the previous dialog stays in provinceDialog.
            val countyList = response.response?.result?.getOrNull(0) ?: return
            val countyListName = ArrayList<String>()
            for (county in countyList)
                countyListName.add(county.NAME_CN)
            activity.provinceDialog = SelectNumDialog(activity, activity.getString(R.string.info_county_hint), countyListName) {
                // The index lines up with countyList because names were added in its order. Any
                // index from 0 up goes to level 2, and a negative one raises the no-address toast.
                if (it >= 0)
                    activity.setAddressInfo(2, it, countyList)
                else
                    activity.toast(activity.getString(R.string.tv_no_address))
            }
            activity.provinceDialog?.showPopupWindow()

        }
    }
}
