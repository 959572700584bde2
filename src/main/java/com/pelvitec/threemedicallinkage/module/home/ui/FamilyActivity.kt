/*
 * Lists family members and routes each row's actions to other screens or to a delete request. Data
 * flows through HomeViewModel: initData calls queryFamily, and a successful queryFamilyData result
 * replaces the FamilyAdapter contents. A successful baseData response runs initData again, so the
 * list is queried afresh. Returning with RESULT_OK for COMMON_INTENT also reloads it.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.FamilyAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.pelvitec.threemedicallinkage.widget.SlideRecyclerView

class FamilyActivity : ViewModelActivity<HomeViewModel>() {

    override val layoutResId: Int = R.layout.activity_family

    private val mAdapter = FamilyAdapter()

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.queryFamilyData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first element of the outer result list is shown. A null anywhere along
                // this chain passes null to setNewInstance instead of a list.
                mAdapter.setNewInstance(it.response?.result?.firstOrNull()?.result?.data?.toMutableList())
            }
        })


        // Any successful baseData emission re-runs the family query rather than editing the
        // adapter locally.
        viewModel.baseData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                initData()
            }
        })

    }

    override fun initUI() {
        val recyclerView = findViewById<SlideRecyclerView>(R.id.sl_recycle)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.item_common_empty)
        mAdapter.setOnItemClickListener { _, _, _ ->
        }
        mAdapter.setOnClickListener(object : FamilyAdapter.OnClickListener {

            override fun onHealth(item: FamilyData) {
                // The health screen is keyed by the ID card number, so members without one get a
                // toast instead of navigation.
                if (!TextUtils.isEmpty(item.T_BASE_TRUSTEESHIP_IDCARD)) {
                    HealthyActivity.start(
                        this@FamilyActivity,
                        item.T_BASE_TRUSTEESHIP_IDCARD.toString(),
                        1,
                        item
                    )
                } else {
                    toast("请完善家人身份证信息！")
                }
            }

            override fun onDetail(item: FamilyData) {
                // Passes mode 1 with the item, whereas the add button passes mode 0 and no item.
                FamilyAddActivity.start(this@FamilyActivity, 1, item)
            }

            override fun onDelete(item: FamilyData) {
                // A null key is sent as an empty string rather than skipping the request.
                viewModel.deleteTrusteeship(item.T_BASE_TRUSTEESHIP_GKEY ?: "")
            }

        })
        val mTvSubscription: TextView = findViewById(R.id.tv_family_add)
        mTvSubscription.setOnClickListener {
            FamilyAddActivity.start(this, 0)
        }
    }

    override fun initData() {
        viewModel.queryFamily()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result or request codes are ignored, so cancelling a child screen does not trigger
        // a reload.
        when (resultCode) {
            Activity.RESULT_OK -> when (requestCode) {
                COMMON_INTENT -> initData()
                else -> {}
            }
            else -> {}
        }
    }

    companion object {
        fun start(context: Context) {
            // Launches with the shared singleTop flag helper.
            context.startActivity(Intent(context, FamilyActivity::class.java).singleTop())
        }
    }

}
