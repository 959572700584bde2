/*
 * Lists smart wearable data for the person identified by gKey. start passes gKey as an extra, and
 * initUI reads it back and attaches the adapter with an empty-state layout. initData then sends
 * gKey in the querySmartWearable request. The querySmartData observer replaces the adapter's items
 * with the data of the first result.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.WearAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.WearResponse
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 智能穿戴
 */

class WearListActivity: ViewModelActivity<HomeViewModel>() {

    var gKey: String? = ""

    companion object {
        fun start(activity: Activity, gKey: String) {
            activity.startActivity(Intent(activity, WearListActivity::class.java)
                .putExtra("common_key", gKey)
                .singleTop())
        }
    }

    private val mAdapter = WearAdapter().apply {
        this.setOnItemClickListener { _, _, _ ->

        }
    }

    override fun setViewModel(): HomeViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[HomeViewModel::class.java]

    override fun initViewModel() {
        viewModel.querySmartData.observe(this, object : Observer<HttpResponse<WearResponse>> {
            override fun onChanged(response: HttpResponse<WearResponse>) {
                handlerResponseStatus(response.status, response.statusTip)
                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                    // Unlike the visit record screen, a missing or empty result is not skipped
                    // here; it is handed to setNewInstance as null or an empty list.
                    mAdapter.setNewInstance(response.response?.result?.firstOrNull()?.result?.data?.toMutableList())
                }
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_wear_list

    override fun initUI() {
        // Must run before initData, which sends this value as the query key.
        gKey = intent.getStringExtra("common_key")
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = mAdapter
        }
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        viewModel.querySmartWearable(gKey.toString())
    }

}
