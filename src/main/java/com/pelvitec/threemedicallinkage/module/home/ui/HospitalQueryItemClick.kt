/*
 * Row click handler for the organization list: it reads the tapped item from the
 * SubscribeAdapter's data by position and opens HospitalDtActivity for it from the owning
 * activity, ignoring the adapter argument.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvitec.threemedicallinkage.module.home.adapter.SubscribeAdapter

internal class HospitalQueryItemClick(
    private val subscribeAdapter: SubscribeAdapter, private val activity: HospitalQueryActivity
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        HospitalDtActivity.start(activity,subscribeAdapter.data[position])
    }

}
