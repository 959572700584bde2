/*
 * Lists physical-examination records for the key passed as "common_key". initUI stores the key and
 * attaches the adapter, initData queries HomeViewModel with it, and the observer fills the adapter
 * from the reply's first result. Tapping a row opens TestDtActivity with that record.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthExaminationAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class TestRecordActivity : ViewModelActivity<HomeViewModel>() {

    override val layoutResId: Int = R.layout.activity_test_record
    /**
     * initUI replaces the initial empty string with the extra, which is null if the extra is
     * missing.
     */
    var gKey: String? = ""

    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)

    override fun initUI() {
        gKey = intent.getStringExtra("common_key")
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initViewModel() {
        viewModel.queryPhysicalData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val result = it.response?.result
                // The list is replaced only when the first result and its data list are both
                // present and non-empty; otherwise the current rows, or the empty view, stay.
                if (!result.isNullOrEmpty() && result[0].result != null &&
                    !it.response?.result?.get(0)?.result?.data.isNullOrEmpty()
                ) {
                    it.response?.result?.get(0)?.result?.data?.let { it1 ->
                        mAdapter.setNewInstance(it1.toMutableList())
                    }
                }
            }
        })
    }

    override fun initData() {
        // A null gKey becomes the text "null" through toString(); the second argument is always
        // empty here.
        viewModel.queryPhysicalExamination(gKey.toString(), "")
    }

    /**
     * Property initializers run at construction, so mAdapter exists before initUI attaches it even
     * though it is declared below.
     */
    private val mAdapter: HealthExaminationAdapter = HealthExaminationAdapter().apply {
        // data[position] is passed to TestDtActivity.start, so the adapter's items must be
        // HealthExaminationEntity.
        setOnItemClickListener { _, _, position ->
            TestDtActivity.start(this@TestRecordActivity, data[position])
        }
    }

    companion object {

        fun start(context: Context, gKey: String) {
            val intent = Intent(context, TestRecordActivity::class.java)
                .putExtra("common_key", gKey)
            context.startActivity(intent.singleTop())
        }
    }
}
