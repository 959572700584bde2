/*
 * Shows the records under one key as a list and lets the user switch each record's privacy flag by
 * tapping its icon. The start helper passes a type and a key as extras. initUI reads them and
 * attaches one of two adapters, and initData runs the matching query. A tap sends a flag request,
 * and on success the shared baseData observer flips the tapped icon and reloads the list.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.TestToSetAdapter
import com.pelvitec.threemedicallinkage.module.home.adapter.TestTwoSetAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class TestToSetActivity : ViewModelActivity<HomeViewModel>() {

    override val layoutResId: Int = R.layout.activity_test_set

    /**
     * Icon of the last tapped row, set by both adapters' click listeners and flipped when the flag
     * request succeeds.
     */
    var imgCheck: ImageView? = null
    var gKey: String? = ""
    /**
     * Type taken from the starter: 2 or more selects the examination list and query, and below 2
     * selects the patient register list.
     */
    var emeType: Int? = 0

    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)

    override fun initViewModel() {
        viewModel.queryPatientData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.apply {
                    // Only the data of the first result entry is shown, so an empty or missing
                    // result leaves the current list in place.
                    if (!result.isNullOrEmpty() && !result[0].result?.data.isNullOrEmpty())
                        mAdapter.setNewInstance(result[0].result?.data?.toMutableList())
                }
            }
        }
        viewModel.queryPhysicalData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.apply {
                    if (!result.isNullOrEmpty() && !result[0].result?.data.isNullOrEmpty())
                        mToAdapter.setNewInstance(result[0].result?.data?.toMutableList())
                }
            }
        }
        viewModel.baseData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The icon is flipped only after the server accepts the change, so it follows the
                // stored flag; for example, an unselected icon that sent "1" becomes selected.
                imgCheck?.isSelected = !(imgCheck?.isSelected ?: throw NullPointerException())
                // Reloads the list so the row data matches the new flags.
                initData()
            }
        }
    }

    override fun initUI() {
        gKey = intent.getStringExtra("common_key")
        emeType = intent.getIntExtra("common_info", 0)
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        // Only one adapter is attached, and initData uses the same threshold so the loaded data
        // fits the shown adapter.
        rvCommon.adapter = if (emeType!! >= 2) mToAdapter else mAdapter
        mAdapter.setEmptyView(R.layout.item_common_empty)
        mToAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        if (emeType!! >= 2) {
            viewModel.queryPhysicalExamination(gKey.toString(), emeType.toString())
        } else {
            viewModel.queryPatientRegisterInfo(gKey.toString())
        }
    }

    /**
     * Rows are keyed by their entity's gKey, and emeType picks which privacy request is sent; any
     * other type value sends nothing.
     */
    private val mAdapter = TestToSetAdapter().apply {
        addChildClickViewIds(R.id.img_set_select)
        setOnItemChildClickListener { _, view, position ->
            imgCheck = view as ImageView
            val entity = data[position]
            when (emeType) {
                // Sends "1" when the icon is unselected and "0" when it is selected, asking for
                // the opposite of the shown state.
                1 -> viewModel.privacyOutpatientEmergency(entity.gKey.toString(),
                    if (!view.isSelected) "1" else "0")
                2 -> viewModel.privacyInpatientRecord(entity.gKey.toString(),
                    if (!view.isSelected) "1" else "0")
                3 -> viewModel.privacyPhysicalExamination(entity.gKey.toString(),
                    if (!view.isSelected) "1" else "0")
            }
        }
    }

    /**
     * Rows are keyed by examinationKey; type 2 sends the inpatient request and any other type
     * sends the examination request.
     */
    private val mToAdapter = TestTwoSetAdapter().apply {
        addChildClickViewIds(R.id.img_set_select)
        setOnItemChildClickListener { _, view, position ->
            imgCheck = view as ImageView
            val key = data[position].examinationKey.toString()
            if (emeType == 2) viewModel.privacyInpatientRecord(key, if (!view.isSelected) "1" else "0")
            else viewModel.privacyPhysicalExamination(key, if (!view.isSelected) "1" else "0")
        }
    }

    companion object {

        /**
         * emeType and gKey travel as common_info and common_key, which initUI reads back;
         * singleTop is applied to the intent before launch.
         */
        fun start(context: Context, emeType: Int, gKey: String) {
            val intent = Intent(
                context,
                TestToSetActivity::class.java
            ).putExtra("common_info", emeType)
                .putExtra("common_key", gKey)
            context.startActivity(intent.singleTop())
        }
    }

}
