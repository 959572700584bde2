/*
 * Shows a paged list from queryServicesResidentsVo with pull-to-refresh and load-more. It opens
 * ManageAddActivity either empty or with a tapped item. pageIndex is the shared state: refresh and
 * a successful return from another screen reset it to 1, and load-more increments it. The
 * manageListData observer reads pageIndex to decide whether to replace the list or append to it. A
 * failed load rolls pageIndex back, so the same page is requested again.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.adapter.ManageAdapter
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.singleTop

@Suppress("LocalVariableName")
class ManageActivity : ViewModelActivity<BusinessViewModel>(), OnRefreshListener,
    OnLoadMoreListener {

    /**
     * Page number of the latest request, starting at 1. The observer reads it again when the reply
     * arrives; it is not stored with the request.
     */
    private var pageIndex = 1

    private val mAdapter: ManageAdapter = ManageAdapter().apply {
        // Tapping a row passes 1 and that row's item to ManageAddActivity, while the add button
        // starts it with no item.
        setOnItemClickListener { _, _, position ->
            val s = data[position]
            ManageAddActivity.start(this@ManageActivity, 1, s)
        }
    }


    override fun setViewModel(): BusinessViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BusinessViewModel::class.java)

    override fun initViewModel() {
        viewModel.manageListData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // Both refresh and load-more are finished because the observer cannot tell
                    // which gesture started the request.
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore(true)
                    // Page 1 replaces the list and later pages append to it, using the data from
                    // the first entry of the outer result. Example: a load-more from page 1 sets
                    // pageIndex to 2, so its reply is appended.
                    if (pageIndex == 1)
                        mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data!!)
                    else mAdapter.addData(it.response?.result?.get(0)?.result?.data!!)
                }
                HttpResponseStatus.Status.FAILURE -> {
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh(false)
                    findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore(false)
                    // Undoes the increment from onLoadMore. A failed request for page 3 sets
                    // pageIndex back to 2, so the next load-more asks for page 3 again. A failed
                    // page 1 stays at 1.
                    if (pageIndex > 1) pageIndex--
                }
                else -> {}
            }
        })
    }

    override val layoutResId = R.layout.activity_manage

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = RecyclerLinearLayoutManager(this.context)
            adapter = mAdapter.apply {
                this.setEmptyView(R.layout.item_common_empty)
            }
        }
        findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).apply {
            setOnRefreshListener(this@ManageActivity)
            setOnLoadMoreListener(this@ManageActivity)
        }
        findViewById<TextView>(R.id.tv_manage_add).setOnClickListener {
            ManageAddActivity.start(this)
        }
    }

    override fun initData() {
        // The page number is sent as a string after the fixed "15".
        viewModel.queryServicesResidentsVo("15", pageIndex.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        if (requestCode == COMMON_INTENT) {
            // Reset so the reloaded first page replaces the list instead of being appended to it.
            pageIndex = 1
            initData()
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        initData()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ManageActivity::class.java).singleTop())
        }
    }

}
