/*
 * Shows two organisation-wide counts fetched through BusinessViewModel and the gap between them.
 * initData sends two queries keyed by the logged-in account's org code. Each LiveData observer set
 * up in initViewModel takes the first row of the first result group, stores its count in a field,
 * writes it to its TextView and then calls setInfo. The responses can arrive in either order, so
 * setInfo recomputes the difference from both fields each time, using 0 for any count not yet
 * received.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsAllResponse
import com.pelvitec.threemedicallinkage.module.business.entity.StatisticsResponse
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class StatisticsActivity : ViewModelActivity<BusinessViewModel>() {
    override val layoutResId: Int = R.layout.activity_statistics
    override fun setViewModel(): BusinessViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, viewModelFactory).get(BusinessViewModel::class.java)
    }

    override fun initViewModel() {
        // Only a SUCCESS status with a non-empty inner list changes the screen; other statuses go
        // to handlerResponseStatus and leave the shown values as they are.
        viewModel.statisticsData.observe(this, Observer<HttpResponse<StatisticsResponse>> {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                if (it.response?.result?.get(0)?.result?.size!! > 0) {
                    nowStatistics = it.response?.result?.get(0)?.result?.get(0)?.EXT_HEAD_COUNT!!
                    findViewById<TextView>(R.id.tvStatisticsNow).text =
                        it.response?.result?.get(0)?.result?.get(0)?.EXT_HEAD_COUNT.toString()
                    // Runs after the field is updated so the difference uses the new count.
                    setInfo()
                }
            }
        })
        viewModel.statisticsAllData.observe(this, Observer<HttpResponse<StatisticsAllResponse>> {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                if (it.response?.result?.get(0)?.result?.size!! > 0) {
                    allStatistics = it.response?.result?.get(0)?.result?.get(0)?.EXT_DIS_COUNT!!
                    findViewById<TextView>(R.id.tvStatisticsAll).text =
                        it.response?.result?.get(0)?.result?.get(0)?.EXT_DIS_COUNT.toString()
                    setInfo()
                }
            }
        })
    }

    /**
     * Subtracts today's count from the area total and never shows less than 0. For example, a
     * total of 120 and today's 30 gives 90; if today's 30 arrives before the total, 0 - 30 is
     * shown as 0 until the total comes in.
     */
    private fun setInfo() {
        val notPei = (allStatistics - nowStatistics)
        findViewById<TextView>(R.id.tvStatisticsPei).text = (if (notPei < 0) 0 else notPei).toString()
    }

    private var allStatistics: Int = 0 //区域内总数量
    private var nowStatistics: Int = 0 //今日采集数量
    /**
     * Both requests go out together, and the observers above handle their responses independently.
     */
    override fun initData() {
        viewModel.queryColleFaceGbOrg(AccountManager.getOrgCode())
        viewModel.queryPatientcCountToDay(AccountManager.getOrgCode())
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                    singleTop(Intent(context, StatisticsActivity::class.java))
            )
        }
    }
}
