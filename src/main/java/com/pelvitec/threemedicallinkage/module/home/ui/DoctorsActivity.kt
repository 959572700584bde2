package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.singleTop
import kotlinx.android.synthetic.main.activity_doctor.*

class DoctorsActivity : ViewModelActivity<HomeViewModel>() ,OnRefreshListener, OnLoadMoreListener{
    private var pageIndex = 1
    private val mAdapter =
        DoctorAdapter().apply {
            this.setOnItemClickListener { _, _, position ->
                this.data[position].apply {
                    DoctorDetailActivity.start(this@DoctorsActivity, this.t_BASE_FAMOUS_DOCTOR_GKEY)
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
        getViewModel().queryFamousData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    smRefreshLayout.finishRefresh(true)
                    smRefreshLayout.finishLoadMore(true)
                    if (pageIndex == 1) {
                        mAdapter.setNewInstance(response.response?.result?.get(0)?.result?.data)
                    } else
                        mAdapter.addData(response.response?.result?.get(0)?.result?.data!!)
                }
                HttpResponseStatus.Status.FAILURE -> {
                    smRefreshLayout.finishRefresh(false)
                    smRefreshLayout.finishLoadMore(false)
                }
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
        getViewModel().queryFamousDoctor("","",pageIndex.toString())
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
