/*
 * Shows the inspection report list for one registration number. start() puts regNo, name and birth
 * into a single-top intent, and the keys it uses must match the ones read back later. initData
 * sets the title and asks HomeViewModel for the report by regNo. initUI wires the RecyclerView
 * with a header that shows name and birth. initViewModel observes the query result and loads the
 * first result's rows into HealthCheckAdapter.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthCheckAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 体检报告
 */
class HealthCheckReportActivity:ViewModelActivity<HomeViewModel>() {

    companion object {
        /**
         * Key shared by start() and initData; the regNo must be written and read under the same
         * key or the query gets an empty string.
         */
        private var EXTRA_NO = "regNo"

        /**
         * The name is stored under "common_info" and birth under "common_sum"; initUI reads those
         * exact keys back into the header.
         */
        fun start(activity: Activity,regNo: String,name:String,birth:String) {
            activity.startActivity(
                singleTop(
                    Intent(
                        activity,
                        HealthCheckReportActivity::class.java
                    ).putExtra(EXTRA_NO, regNo)
                        .putExtra("common_info",name)
                        .putExtra("common_sum",birth)
                )
            )
        }
    }

    private val checkAdapter = HealthCheckAdapter()

    override fun setViewModel(): HomeViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this@HealthCheckReportActivity, viewModelFactory)[HomeViewModel::class.java]
    }

    override val layoutResId: Int = R.layout.activity_health_list

    override fun initData() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.health_check))
        // A missing extra becomes an empty string, and the query is still sent.
        viewModel.queryInspectionReport(intent.getStringExtra(EXTRA_NO) ?: "")
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvHealth).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = checkAdapter
        }
        layoutInflater.inflate(R.layout.item_health_recipe_top, null).apply {
            // The header layout is shared, so its header_recipe section is hidden here and only
            // name and birth remain visible.
            findViewById<View>(R.id.header_recipe).visibility = View.GONE
            findViewById<TextView>(R.id.tv_health_name).text = intent.getStringExtra("common_info")
            findViewById<TextView>(R.id.tv_health_birth).text = intent.getStringExtra("common_sum")
        }.also {
            checkAdapter.setHeaderView(it)
        }
        // This view is shown while the adapter holds no rows, which is also the case when the
        // response brings none.
        checkAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initViewModel() {
        viewModel.getQueryInsReportData().observe(this) {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { resp->
                    if (!resp.result.isNullOrEmpty() && resp.result[0].result?.data?.isNotEmpty() == true) {
                        resp.result[0].result?.data?.let { data -> checkAdapter.setNewInstance(data.toMutableList()) }
                    }
                }
            }
        }
    }


}
