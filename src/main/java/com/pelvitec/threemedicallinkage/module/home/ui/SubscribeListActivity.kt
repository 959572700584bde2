/*
 * Lists organizations from selectOrganization and routes taps on them. The search text comes from
 * etSearch, and initData starts with an empty term. A tap on a name containing either of two fixed
 * fragments requests a value for the account phone. The matching observer then opens
 * WebUrlActivity with the first result's string, and the second route passes true as well. Other
 * organizations open DepartmentActivity with their orgCode. When a COMMON_INTENT request returns
 * RESULT_OK, this screen also finishes with RESULT_OK, which passes the success on to its own
 * caller.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.home.adapter.SubscribeAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResult
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.singleTop

class SubscribeListActivity : ViewModelActivity<HomeViewModel>() {
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.selectOrgData.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // The old rows are cleared. If the reply has any entries, the list is replaced by
                // the first entry's list; otherwise the cleared list stays and the empty view
                // shows.
                mList?.clear()
                if (response.response?.result?.size!! > 0) mList =
                    response.response?.result?.get(0)?.list?.toMutableList()
                // After setNewInstance the adapter works on mList, so mAdapter.data in the click
                // listener reads these same rows.
                mAdapter.setNewInstance(mList)
            }
        }

        viewModel.dataEncryption.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first result is used. Its result value is turned into a string with
                // toString and passed to WebUrlActivity under the subscribe title.
                if (response?.response?.result?.size!! > 0) {
                    WebUrlActivity.start(this@SubscribeListActivity,
                        getString(R.string.item_head_subscribe),
                        response?.response?.result?.get(0)?.result.toString())
                }
            }
        }

        viewModel.dataEncryPeoplePtion.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // This is the same as dataEncryption except for the trailing true, which marks the
                // route started from the second name fragment.
                if (response?.response?.result?.size!! > 0) {
                    WebUrlActivity.start(this@SubscribeListActivity,
                        getString(R.string.item_head_subscribe),
                        response?.response?.result?.get(0)?.result.toString(),true)
                }
            }
        }
    }

    override val layoutResId: Int = R.layout.activity_subscribe_list

    private val mAdapter = SubscribeAdapter()
    /**
     * Starts as an empty list, but becomes null when the first result has no list.
     */
    private var mList:MutableList<SubscribeListResult>? = mutableListOf()
    override fun initUI() {
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            viewModel.selectOrganization(findViewById<EditText>(R.id.etSearch).text.toString())
        }
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = RecyclerLinearLayoutManager(context)
            adapter = mAdapter
        }
        // This view is shown whenever the adapter holds no rows, for example when a search matches
        // nothing.
        mAdapter.setEmptyView(R.layout.item_common_empty)
        mAdapter.setOnItemClickListener { _, _, position ->
            var data: SubscribeListResult = mAdapter.data[position]
            // The branches are tested in order, so a name containing both fragments takes the
            // first route. Both web routes send only AccountManager.phone.
            if (data.orgName.contains("中医院")){
                viewModel.dataEncryption(AccountManager.phone)
            }else if (data.orgName.contains("人民医院")){
                viewModel.dataEncryptionPeoplesHospital(AccountManager.phone)
            }else {
                // Organizations that match neither fragment go to department selection, keyed by
                // orgCode.
                DepartmentActivity.start(this@SubscribeListActivity, data?.orgCode ?: "")
            }

        }
    }

    override fun initData() {
        // The first load uses an empty search term and goes through the same path as the tvSearch
        // button.
        viewModel.selectOrganization("")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves this screen open.
        if (resultCode != RESULT_OK) return
        // COMMON_INTENT is the request code used by SubscribeActivity.start
        if (requestCode == COMMON_INTENT) {
            setResult(RESULT_OK)
            finish()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context, SubscribeListActivity::class.java
                ).singleTop()
            )
        }
    }
}
