/*
 * Shows a list of family health records for the signed-in user. initData calls the view model's
 * queryFamily, and the observer on dailyHealthData fills the adapter from the first result entry
 * while keeping the same list in familyData. Tapping an item's detail view opens MyHealthActivity
 * for that record, and the add button hands the cached list to MyHealthInfoActivity. familyData
 * stays null until a successful response has been observed.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.mine.adapter.MyHealthInfoAdapter
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class MyHealthInfoListActivity : ViewModelActivity<MineViewModel>() {

    var familyData: ArrayList<FamilyData>? = null

    private val mAdapter: MyHealthInfoAdapter = MyHealthInfoAdapter().apply {
        // Registering the child id is what routes taps on tv_health_dt to the child click listener
        // below; other views in the row do not trigger it.
        addChildClickViewIds(R.id.tv_health_dt)
        setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as FamilyData
            // The record is identified to the next screen only by its trusteeship key, converted
            // to text.
            MyHealthActivity.start(this@MyHealthInfoListActivity, item.T_BASE_TRUSTEESHIP_GKEY.toString())
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyHealthInfoListActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }

    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MineViewModel::class.java
        )
    }

    override fun initViewModel() {
        viewModel.dailyHealthData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first entry of the outer result list is read; for example, a response
                // with two result entries shows only the first one's data.
                familyData = it.response?.result?.get(0)?.result?.data as ArrayList<FamilyData>?
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                // The add button is only made visible when at least one record arrived; an empty
                // or missing list leaves its visibility as the layout set it.
                if (familyData != null && familyData?.size!! > 0) {
                    findViewById<TextView>(R.id.tv_health_add).visibility = View.VISIBLE
                }
            }
        }
    }

    override val layoutResId: Int = R.layout.activity_healthy_info_list

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
            // The empty layout is what the list shows while the adapter holds no items.
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
        // familyData is read at click time, so it carries whatever the latest successful response
        // stored.
        findViewById<TextView>(R.id.tv_health_add).setOnClickListener {
            MyHealthInfoActivity.start(
                this@MyHealthInfoListActivity,
                familyData
            )
        }
    }

    override fun initData() {
        // Results come back through the dailyHealthData observer registered in initViewModel.
        viewModel.queryFamily()
    }
}
