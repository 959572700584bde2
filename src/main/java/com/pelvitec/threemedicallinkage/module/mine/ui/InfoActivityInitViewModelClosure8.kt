/*
 * Builds and shows the town picker once a region lookup succeeds. Every response first goes
 * through handlerResponseStatus. On success, the NAME_CN values of the first result list become
 * the dialog's items, and the new dialog overwrites provinceDialog before being shown.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import androidx.lifecycle.Observer
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.ProvincesResponse
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog

class InfoActivityInitViewModelClosure8(private val activity: InfoActivity) : Observer<HttpResponse<ProvincesResponse>> {
    override fun onChanged(response: HttpResponse<ProvincesResponse>) {
        activity.handlerResponseStatus(response.status, response.statusTip)
        if (response.status == HttpResponseStatus.Status.SUCCESS) {
            // The observer stops here if the response, result or first list is null, or if result
            // holds no lists.
            val townsList = response.response?.result?.getOrNull(0) ?: return
            val townsListName = ArrayList<String>()
            for (town in townsList)
                townsListName.add(town.NAME_CN)
            activity.provinceDialog = SelectNumDialog(activity, activity.getString(R.string.info_town_hint), townsListName) {
                // The position picked matches townsList order, so setAddressInfo gets level 3, the
                // index and the same list. A negative index is answered with the no-address toast.
                if (it >= 0)
                    activity.setAddressInfo(3, it, townsList)
                else
                    activity.toast(activity.getString(R.string.tv_no_address))
            }
            activity.provinceDialog?.showPopupWindow()

        }
    }
}
