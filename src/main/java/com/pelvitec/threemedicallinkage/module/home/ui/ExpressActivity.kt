/*
 * Lists saved receiving addresses from HomeViewModel and opens ExpressAddActivity to add or edit
 * one. initData requests the addresses, and the queryReceivingData observer replaces the whole
 * adapter list on success. The add row starts ExpressAddActivity with 0, while a row's edit icon
 * passes 1 and that row's item. When a result for request code COMMON_INTENT comes back with
 * RESULT_OK, the list is fetched again so the changes show.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.ExpressAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ExpressActivity : ViewModelActivity<HomeViewModel>() {
    private val rvCommon: RecyclerView get() = findViewById(R.id.rvCommon)
    private val llExpressAdd: View get() = findViewById(R.id.llExpressAdd)
    private val mAdapter =
        ExpressAdapter().apply {
            // Only the edit icon is registered as a child click target, so the listener below
            // fires for that icon and not for taps elsewhere on the row.
            addChildClickViewIds(R.id.ivExpressEdit)
            setOnItemChildClickListener { _, _, position ->
                data[position].apply {
                    ExpressAddActivity.start(
                        this@ExpressActivity,
                        1,
                        this
                    )
                }
            }
        }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ExpressActivity::class.java).singleTop())
        }
    }

    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]

    override fun initViewModel() {
        viewModel.queryReceivingData.observe(this, Observer { response ->
            handlerResponseStatus(response.status, response.statusTip)
            when (response.status) {
                // There is no paging here, so each success replaces the list whole; a failure
                // leaves the current rows as they are.
                HttpResponseStatus.Status.SUCCESS ->
                    mAdapter.setNewInstance(response.response?.result?.get(0)?.result?.data?.toMutableList())
                else -> {}

            }
        })
    }

    override val layoutResId: Int = R.layout.activity_express

    override fun initUI() {
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        // Shown while the adapter holds no data, for example when no address exists.
        mAdapter.setEmptyView(R.layout.item_common_empty)

        llExpressAdd.setOnClickListener {
            ExpressAddActivity.start(this, 0)
        }
    }

    override fun initData() {
        viewModel.queryReceivingAddress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results return early without reloading.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            COMMON_INTENT -> {
                initData()
            }
        }
    }
}
