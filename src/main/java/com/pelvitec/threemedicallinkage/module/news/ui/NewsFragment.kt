package com.pelvitec.threemedicallinkage.module.news.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.news.adapter.NewsAdapter
import com.pelvitec.threemedicallinkage.module.news.vm.NewsViewModel

class NewsFragment : ViewModelFragment<NewsViewModel>() {
    @LayoutRes
    override val layoutResId: Int = R.layout.fragment_news

    private val mAdapter: NewsAdapter = NewsAdapter().apply {
        this.setOnItemClickListener { _, _, i ->
            NotificationActivity.start(requireActivity(), data[i].NAME)
        }
    }

    override fun setViewModel(): NewsViewModel {
        return ViewModelProvider(requireActivity(), AndroidViewModelFactory(BaseApplication.INSTANCE)).get(NewsViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.newsTypeData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                mAdapter.setNewInstance(it.response?.result?.getOrNull(0))
            }
        })
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.rvCommon).apply {
            this.layoutManager = LinearLayoutManager(this.context)
            this.adapter = mAdapter
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        viewModel.selectNoticesByType()
    }
}
