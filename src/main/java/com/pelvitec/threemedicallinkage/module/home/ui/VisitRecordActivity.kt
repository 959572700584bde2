/*
 * Shows the visit records of one person, identified by gKey, and opens VisitDtListActivity for a
 * tapped record with that person's name and birth date. One of two start overloads launches the
 * screen: one passes a FamilyData and the other passes a state flag. initUI reads these extras
 * back into fields. initData then fills name and birth in one of two ways: from the FamilyData,
 * or, when state is 1, through a personal-information request whose observer sets them. In both
 * cases it requests register info, and that observer fills the adapter. The click listener reads
 * name and birth at tap time, so it passes whatever those paths have stored by then.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.VisitAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.BaseDoubleResultResponse
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.entity.HealthTreatEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class VisitRecordActivity: ViewModelActivity<HomeViewModel>() {

    var familyData: FamilyData? = null
    var state = 0
    var gKey: String? = ""
    var name: String? = ""
    var birth: String? = ""


    companion object {
        /**
         * Leaves common_state unset, so initUI reads 0 and initData takes name and birth from
         * familyData.
         */
        fun start(context: Context, gKey: String, familyData: FamilyData?) {
            val intent = Intent(context, VisitRecordActivity::class.java)
                .putExtra("common_key", gKey)
                .putExtra("common_info", familyData)
            context.startActivity(intent.singleTop())
        }

        /**
         * Passing 1 as state makes initData load name and birth through getPersonalInfomation, and
         * familyData stays null.
         */
        fun start(context: Context, gKey: String, state: Int) {
            val intent = Intent(context, VisitRecordActivity::class.java)
                .putExtra("common_key", gKey)
                .putExtra("common_state", state)
            context.startActivity(intent.singleTop())
        }
    }

    private val mAdapter = VisitAdapter().apply {
        this.setOnItemClickListener { _, _, position ->
            val regNo = data[position].regNo
            VisitDtListActivity.start(this@VisitRecordActivity, regNo ?: "", name.toString(), birth.toString())
        }
    }

    override fun setViewModel(): HomeViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[HomeViewModel::class.java]

    override fun initViewModel() {
        viewModel.queryPatientData.observe(this, object : Observer<HttpResponse<BaseDoubleResultResponse<HealthTreatEntity>>> {
            override fun onChanged(response: HttpResponse<BaseDoubleResultResponse<HealthTreatEntity>>) {
                handlerResponseStatus(response.status, response.statusTip)
                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                    // Only the first outer result's data list is shown. An empty or missing list
                    // leaves the adapter's current items, or its empty view, in place.
                    response.response?.result?.takeIf { it.isNotEmpty() }?.run {
                        this[0].result?.data?.takeIf { it.isNotEmpty() }?.run {
                            mAdapter.setNewInstance(this.toMutableList())
                        }
                    }
                }
            }
        })

        viewModel.mineData.observe(this, object : Observer<HttpResponse<MineResponse>> {
            override fun onChanged(response: HttpResponse<MineResponse>) {
                handlerResponseStatus(response.status, response.statusTip)
                if (response.status == HttpResponseStatus.Status.SUCCESS) {
                    // Takes the first item of the first inner list. name is overwritten even when
                    // that item is missing. birth keeps its previous value unless BIRTH is
                    // non-empty, in which case it is parsed and reformatted through
                    // DateFormatUtils.
                    val result = response.response?.result?.getOrNull(0)?.getOrNull(0)
                    name = result?.USER_NAME
                    if (!TextUtils.isEmpty(result?.BIRTH)) {
                        val time = DateFormatUtils.parseToYMD(result?.BIRTH)
                        birth = DateFormatUtils.formatWithYMD(time)
                    }
                }
            }
        })

    }

    override val layoutResId: Int = R.layout.activity_visit_record

    override fun initUI() {
        // Which extras are present depends on the start overload used: a missing one leaves
        // familyData null, state 0 or gKey null.
        familyData = intent.getSerializableExtra("common_info") as FamilyData?
        state = intent.getIntExtra("common_state", 0)
        gKey = intent.getStringExtra("common_key")
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            this.layoutManager = LinearLayoutManager(context)
            this.adapter = mAdapter
        }
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    /**
     * Reads state, familyData and gKey as set in initUI, so it must run after initUI.
     */
    override fun initData() {
        if (state == 1) {
            viewModel.getPersonalInfomation()
        } else {
            name = familyData?.T_BASE_TRUSTEESHIP_NAME
            if (!TextUtils.isEmpty(familyData?.T_BASE_TRUSTEESHIP_BIRTHDAY)) {
                birth = DateFormatUtils.formatWithYMD(DateFormatUtils.parseToYMD(familyData?.T_BASE_TRUSTEESHIP_BIRTHDAY))
            }
        }
        viewModel.queryPatientRegisterInfo(gKey.toString())
    }

}
