/*
 * Fills the village step of the address chain from a region lookup response. Whatever the status,
 * the activity is told first. A success turns the first result list's NAME_CN values into a
 * SelectNumDialog, which is put into provinceDialog, replacing the previous one, and shown
 * straight away.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import androidx.lifecycle.Observer
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog

class InfoActivityInitViewModelClosure9(private val activity: InfoActivity) : Observer<HttpResponse<ProvincesResponse>> {
    override fun onChanged(response: HttpResponse<ProvincesResponse>) {
        activity.handlerResponseStatus(response.status, response.statusTip)
        if (response.status == HttpResponseStatus.Status.SUCCESS) {
            // A missing response, result or first list ends the handling here without a picker.
            val villageList = response.response?.result?.getOrNull(0) ?: return
            val villageListName = ArrayList<String>()
            for (village in villageList)
                villageListName.add(village.NAME_CN)
            activity.provinceDialog = SelectNumDialog(activity, activity.getString(R.string.info_hint_village), villageListName) {
                // Names follow villageList order, so a non-negative index names the same village
                // and goes to setAddressInfo as level 4. Below zero, the no-address toast is shown
                // instead.
                if (it >= 0)
                    activity.setAddressInfo(4, it, villageList)
                else
                    activity.toast(activity.getString(R.string.tv_no_address))
            }
            activity.provinceDialog?.showPopupWindow()

        }
    }
}
