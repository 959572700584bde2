package com.pelvitec.threemedicallinkage.module.news.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.news.adapter.NotificationAdapter
import com.pelvitec.threemedicallinkage.module.news.vm.NewsViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * @description: 消息通知
 */
class NotificationActivity : ViewModelActivity<NewsViewModel>() {
    @LayoutRes
    override val layoutResId: Int = R.layout.activity_notification

    var titles: String? = null

    private val mAdapter: NotificationAdapter = NotificationAdapter().apply {
        this.setOnItemClickListener { _, _, i ->
            NotificationDtActivity.start(this@NotificationActivity, data[i])
        }
    }

    override fun setViewModel(): NewsViewModel {
        return ViewModelProvider(this, AndroidViewModelFactory(application)).get(NewsViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.newsDtTypeData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                mAdapter.setNewInstance(it.response?.result?.getOrNull(0)?.list)
            }
        })
    }

    override fun initUI() {
        titles = intent.getStringExtra("common_info")
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(titles)
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            this.layoutManager = LinearLayoutManager(this.context)
            this.adapter = mAdapter
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        viewModel.selectNotReadNoticesByType(titles.toString(), "1", "100")
    }

    /**
     * need to update list data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == COMMON_INTENT) {
            initData()
        }
    }

    companion object {
        fun start(context: Context, title: String) {
            context.startActivity(
                    Intent(context, NotificationActivity::class.java).putExtra("common_info", title).singleTop()
            )
        }
    }
}
