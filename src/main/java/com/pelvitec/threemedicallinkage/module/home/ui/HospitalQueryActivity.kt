/*
 * List screen of organizations. initData calls HomeViewModel.selectOrganization with an empty
 * string, and the observer set in initViewModel fills the SubscribeAdapter with the list from the
 * first result on SUCCESS. The adapter and its click handler are created when the activity object
 * is built, before any lifecycle call, so initUI can attach the adapter to the RecyclerView and
 * set the empty-state layout. Tapping a row opens HospitalDtActivity through
 * HospitalQueryItemClick.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.SubscribeAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResponse
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResult
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class HospitalQueryActivity :  ViewModelActivity<HomeViewModel>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, HospitalQueryActivity::class.java)
                .singleTop())
        }
    }

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(this,
            AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.selectOrgData.observe(this, object : Observer<HttpResponse<SubscribeListResponse>> {
            override fun onChanged(it: HttpResponse<SubscribeListResponse>) {
                // Every status goes to the shared handler first, but only SUCCESS changes the
                // list; any other state leaves the current rows in place.
                handlerResponseStatus(it.status, it.statusTip)
                when(it.status){
                    HttpResponseStatus.Status.SUCCESS ->{
                        // The cast is unchecked, and a missing result or list passes null to the
                        // adapter.
                        mAdapter.setNewInstance(
                            it.response?.result?.get(0)?.list as MutableList<SubscribeListResult>?)
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * 获取页面布局id
     */
    override val layoutResId: Int = R.layout.activity_hospital_query


    /**
     * 初始化UI（注意：只能做UI操作）
     */
    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        viewModel.selectOrganization("")
    }


    /**
     * This must be declared above the init block, because property initializers and init blocks
     * run in the order they are written.
     */
    private val mAdapter = SubscribeAdapter()
    init {
        mAdapter.setOnItemClickListener(HospitalQueryItemClick(mAdapter,this))
    }
}
