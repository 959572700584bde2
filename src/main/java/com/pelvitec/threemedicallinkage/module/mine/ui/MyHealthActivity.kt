/*
 * Shows the user's health-info list in a RecyclerView. initUI reads the key from the "common_info"
 * extra into gkey. initData then passes that key to MineViewModel.queryUserHealthy. The observed
 * userHealthyData result fills the adapter. Tapping an item's "more" view opens
 * HealthyInfoDtActivity for that item.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthInfoAdapter
import com.pelvitec.threemedicallinkage.module.home.ui.HealthyInfoDtActivity
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class MyHealthActivity : ViewModelActivity<MineViewModel>() {
    override val layoutResId: Int
        get() = R.layout.activity_healthy_info
    var gkey: String? = null
    private val mAdapter = HealthInfoAdapter().apply {
        // Registering the child view id is what lets the child-click listener below fire for taps
        // on it.
        addChildClickViewIds(R.id.tv_health_more)
        setOnItemChildClickListener { _, _, position ->
            val data = data[position]
            HealthyInfoDtActivity.start(this@MyHealthActivity, data)
        }
    }

    override fun setViewModel(): MineViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MineViewModel::class.java
        )

    override fun initViewModel() {
        viewModel.userHealthyData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first outer result's data list is shown. A null anywhere along the
                // chain passes null to setNewInstance.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            }
        })
    }

    override fun initUI() {
        gkey = intent.getStringExtra("common_info")
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            // This layout is shown while the adapter holds no items.
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        // If the extra was absent, gkey is null and toString() sends the text "null".
        viewModel.queryUserHealthy(gkey.toString())
    }

    companion object {
        /**
         * The key is stored under "common_info", which initUI reads back.
         */
        fun start(context: Context, key: String) {
            context.startActivity(
                singleTop(
                    Intent(context, MyHealthActivity::class.java).putExtra(
                        "common_info", key
                    )
                )
            )
        }
    }
}
