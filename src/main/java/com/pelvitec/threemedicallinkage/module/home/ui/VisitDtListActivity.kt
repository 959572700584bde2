/*
 * Lists five fixed record sections for one patient and opens the matching screen for the tapped
 * row. The start helper stores the registration number, name and birth value as extras. Each tap
 * reads them back and passes all three to the target screen chosen by row position.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.VisitListAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

class VisitDtListActivity : ViewModelActivity<BaseViewModel>() {
    override val layoutResId: Int = R.layout.activity_visitdt_list

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)

    override fun initUI() {
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = doctorAdapter
        doctorAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        // The order here sets positions 0 to 4, which must match the branches in the click
        // listener.
        doctorAdapter.setNewInstance(mutableListOf("门诊信息", "处方信息", "住院信息", "检查报告", "手术记录"))
    }

    private val doctorAdapter = VisitListAdapter().apply {
        setOnItemClickListener { _, _, i ->
            val no = intent.getStringExtra(EXTRA_NO) ?: ""
            val name = intent.getStringExtra("common_info") ?: ""
            val birth = intent.getStringExtra("common_sum") ?: ""
            // Position 0 opens clinic, 1 recipes, 2 hospitalized, 3 check reports and 4 operation;
            // any other position does nothing.
            when (i) {
                0 -> {
                    VisitDtActivity.clinic(this@VisitDtListActivity, no, name, birth)
                }
                1 -> {
                    HealthRecipeActivity.start(this@VisitDtListActivity, no, name, birth)
                }
                2 -> {
                    VisitDtActivity.hospitalized(this@VisitDtListActivity, no, name, birth)
                }
                3 -> {
                    HealthCheckReportActivity.start(this@VisitDtListActivity, no, name, birth)
                }
                4 -> {
                    VisitDtActivity.operation(this@VisitDtListActivity, no, name, birth)
                }
            }
        }
    }

    companion object {
        /**
         * Key for the registration number, shared by start and the click listener so writer and
         * reader stay in step.
         */
        private var EXTRA_NO = "regNo"

        fun start(activity: Activity, regNo: String, name: String, birth: String) {
            val intent = Intent(activity, VisitDtListActivity::class.java)
                .putExtra(EXTRA_NO, regNo)
                .putExtra("common_info", name)
                .putExtra("common_sum", birth)
            activity.startActivity(intent.singleTop())
        }
    }
}
