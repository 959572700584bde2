/*
 * Lists health records for the gKey passed in the intent and opens a detail screen for a chosen
 * row. initUI stores the key and attaches the adapter, which already exists, to the list. initData
 * then requests the records. The observer replaces the adapter's rows with the first result's
 * data. Tapping an item's "more" view hands that row to the detail screen.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthInfoAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class HealthyInfoActivity : ViewModelActivity<HomeViewModel>() {
    companion object {
        fun start(context: Context, gKey: String) {
            val i = Intent(context, HealthyInfoActivity::class.java).putExtra("common_key", gKey)
            context.startActivity(singleTop(i))
        }
    }

    var gKey: String? = ""
    override val layoutResId = R.layout.activity_healthy_info
    override fun setViewModel() =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            HomeViewModel::class.java
        )

    override fun initViewModel() {
        viewModel.queryUserHealthyData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Replaces the whole list on each success, so rows from earlier responses are
                // discarded.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            }
        })
    }

    /**
     * Built when the activity is constructed, before initUI attaches it. Click handling is
     * registered only for the "more" view inside each item.
     */
    private val mAdapter = HealthInfoAdapter().apply {
        addChildClickViewIds(R.id.tv_health_more)
        // The position indexes the adapter's current data, so the row passed is the one shown at
        // that place.
        setOnItemChildClickListener { _, _, position ->
            HealthyInfoDtActivity.start(this@HealthyInfoActivity, data[position])
        }
    }

    override fun initUI() {
        // initData sends this key in its request, so it has to be read first.
        gKey = intent.getStringExtra("common_key")

        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        // The empty layout shows whenever the list has no rows, including before the first
        // response.
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        viewModel.queryUserHealthy(gKey.toString())
    }
}
