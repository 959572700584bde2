package com.pelvitec.threemedicallinkage.module.news.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneData
import com.pelvitec.threemedicallinkage.module.news.vm.NewsViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class NotificationDtActivity : ViewModelActivity<NewsViewModel>() {
    @LayoutRes
    override val layoutResId: Int = R.layout.activity_notification_dt

    var item: NewsOneData? = null

    override fun setViewModel(): NewsViewModel {
        return ViewModelProvider(this, AndroidViewModelFactory(application)).get(NewsViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.baseData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                setResult(Activity.RESULT_OK)
            }
        })
    }

    override fun initUI() {
        item = intent.getSerializableExtra("common_info") as NewsOneData?
    }

    override fun initData() {
        viewModel.readNotice(item?.GKEY.toString())
        findViewById<TextView>(R.id.tv_notification_title).text = item?.TYPE_NAME
        findViewById<TextView>(R.id.tv_notification_time).text = item?.CREATED
        findViewById<TextView>(R.id.tv_notification_introduce).text = item?.CONTENT
    }

    companion object {
        fun start(context: Activity, newsResults: NewsOneData) {
            context.startActivityForResult(
                    Intent(context, NotificationDtActivity::class.java).putExtra("common_info", newsResults).singleTop(),
                    COMMON_INTENT
            )
        }
    }
}
