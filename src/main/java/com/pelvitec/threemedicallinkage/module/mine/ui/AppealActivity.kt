/*
 * Lists the user's appeals and links to each appeal's detail and to the form for adding one.
 * initData asks the view model to query appeals, and the observer hands the data of the first
 * result to the adapter. The adapter shows an empty-state layout when there are no rows. Tapping a
 * row opens the detail for that row's item. The add button starts AppealAddActivity for a result,
 * and onActivityResult turns a successful result into a fresh query.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.AppealAdapter
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class AppealActivity : ViewModelActivity<MineViewModel>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        AppealActivity::class.java
                    )
                )
            )
        }
    }

    override fun setViewModel(): MineViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MineViewModel::class.java)

    override val layoutResId: Int = R.layout.activity_appeal

    override fun initViewModel() {
        viewModel.appealData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the data list inside the first result is shown. A null anywhere in the
                // chain passes null to the adapter instead of a list.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            }
        }
    }

    private val mAdapter: AppealAdapter =
        AppealAdapter().apply {
            // data[position] reads the adapter's own list, so the item opened is the one from the
            // most recent query.
            setOnItemClickListener { _, _, position ->
                val mAppealData = data[position]
                AppealDtActivity.start(
                    this@AppealActivity,
                    mAppealData
                )
            }
        }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // Set once here, so the placeholder appears whenever a query yields no rows, not only on
        // first load.
        mAdapter.setEmptyView(R.layout.item_common_empty)
        findViewById<TextView>(R.id.tv_appeal_add).setOnClickListener {
            AppealAddActivity.start(this@AppealActivity)
        }
    }

    override fun initData() {
        viewModel.queryAppealInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return is acted on, so a cancelled or backed-out form leaves the list
        // as it is.
        if (resultCode != Activity.RESULT_OK) return
        // COMMON_INTENT is the request code AppealAddActivity.start passes, which is what ties
        // this reload to that screen.
        if (requestCode == COMMON_INTENT) {
            // an appeal was added, reload the list
            initData()
        }
    }

}
