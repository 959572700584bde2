/*
 * Shows a paged list of doctors from HomeViewModel, with pull-to-refresh and load-more. Each
 * gesture adjusts pageIndex and then calls initData, which requests that page. The queryFamousData
 * observer then replaces the adapter's list for page 1 or appends to it for later pages. pageIndex
 * is the state shared by the gesture callbacks and the observer, so it must change before the
 * request is made.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.singleTop
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class DoctorsActivity : ViewModelActivity<HomeViewModel>() ,OnRefreshListener, OnLoadMoreListener{
    private var pageIndex = 1
    /**
     * These getters call findViewById on every access instead of caching the view.
     */
    private val rvCommon: RecyclerView get() = findViewById(R.id.rvCommon)
    private val smRefreshLayout: SmartRefreshLayout get() = findViewById(R.id.smRefreshLayout)
    private val mAdapter =
        DoctorAdapter().apply {
            // Tapping a row opens the detail screen for that row's doctor, keyed by its
            // T_BASE_FAMOUS_DOCTOR_GKEY.
            this.setOnItemClickListener { _, _, position ->
                this.data[position].apply {
                    DoctorDetailActivity.start(this@DoctorsActivity, this.T_BASE_FAMOUS_DOCTOR_GKEY)
                }
            }
        }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DoctorsActivity::class.java).singleTop())
        }
    }

    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[HomeViewModel::class.java]

    override fun initViewModel() {
        viewModel.queryFamousData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // Both finish calls run whichever gesture started the request, so either kind
                    // of spinner stops.
                    smRefreshLayout.finishRefresh(true)
                    smRefreshLayout.finishLoadMore(true)
                    // Page 1 replaces the list, so a refresh drops rows loaded earlier; later
                    // pages are appended.
                    if (pageIndex == 1) {
                        mAdapter.setNewInstance(response.response?.result?.get(0)?.result?.data?.toMutableList())
                    } else
                        mAdapter.addData(response.response?.result?.get(0)?.result?.data!!)
                }
                HttpResponseStatus.Status.FAILURE -> {
                    smRefreshLayout.finishRefresh(false)
                    smRefreshLayout.finishLoadMore(false)
                    // This undoes the increment from onLoadMore, so the failed page is requested
                    // again. For example, a failure on page 3 leaves pageIndex at 2, and the next
                    // load-more asks for 3 again. Page 1 is never decremented, so the index stays
                    // at least 1.
                    if (pageIndex > 1) pageIndex--
                }
                else -> {}
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_doctor

    override fun initUI() {
        rvCommon.layoutManager = RecyclerLinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.item_common_empty)

        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
    }

    override fun initData() {
        // The first two filters are always empty; only the page number varies.
        viewModel.queryFamousDoctor("","",pageIndex.toString())
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex++
        initData()
    }
}
