/*
 * Lists the user's appointment registrations. initData requests page "1" with up to "15" entries,
 * using the account's nickname and ID card, and the queryOrderRData observer replaces the adapter
 * contents with the first result entry's data on success. Tapping an item's detail view opens
 * MySubscribeDtActivity with the whole item. The adapter's cancel callback only shows a toast and
 * sends no request.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.MySubscribeAdapter
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeData
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class MySubscribeActivity : ViewModelActivity<MineViewModel>() {

    /**
     * Paging values are kept as text because the view model call takes them that way; nothing here
     * changes them, so only the first page is requested.
     */
    private var pageNo = "1"
    private var pageSize = "15"
    private val mAdapter: MySubscribeAdapter = MySubscribeAdapter().apply {
        addChildClickViewIds(R.id.tv_subscribe_detail)
        setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as MySubscribeData
            // The item travels as an intent extra; MySubscribeDtActivity reads it back with
            // getSerializableExtra, so MySubscribeData has to stay Serializable for this to work.
            MySubscribeDtActivity.start(this@MySubscribeActivity, item)
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MySubscribeActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }

    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MineViewModel::class.java
        )
    }

    override fun initViewModel() {
        viewModel.queryOrderRData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // setNewInstance replaces the list rather than appending, so each successful
                // response shows only that response's items.
                mAdapter.setNewInstance(
                    it.response?.result?.get(0)?.result?.data?.toMutableList()
                )
            }
        }
    }

    override val layoutResId: Int = R.layout.activity_my_subscribe

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter
        }
        // Cancelling an appointment here only shows a message; no view model call is made.
        mAdapter.setOnClickListener(object : MySubscribeAdapter.OnClickListener {
            override fun onCancel(item: MySubscribeData) {
                toast(getString(R.string.subscribe_cancel_dt))
            }
        })
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        // The nickname and ID card are read from AccountManager at the moment of the call.
        viewModel.queryOrderRegistrInfoVo(
            AccountManager.nickname, AccountManager.idCard, pageNo, pageSize
        )
    }
}
