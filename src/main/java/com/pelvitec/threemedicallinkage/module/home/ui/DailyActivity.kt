/*
 * Shows a list of daily items under a header that holds an image banner. initUI attaches the
 * adapter and inflates the header, which assigns bannerDaily. initData then requests banner data
 * and the daily list from HomeViewModel, and initViewModel observes the LiveData results. A
 * successful banner result fills the banner, a successful list result replaces the adapter
 * contents, and tapping an item opens its detail screen.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DailyAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.BannerData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.pelvitec.threemedicallinkage.utils.imageloader.HomeBannerImageLoader
import com.youth.banner.Banner

class DailyActivity : ViewModelActivity<HomeViewModel>() {

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context,DailyActivity::class.java).singleTop())
        }
    }

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]
    }

    override fun initViewModel() {
        viewModel.homeDataLiveData.observe(this, Observer {
            // Every status, not just success, goes to handlerResponseStatus first. Data is read
            // only on SUCCESS, and only from the first element of the outer result list.
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.result?.get(0)?.result?.data?.let { setHomeData(it) }
            }
        })

        viewModel.queryDailyData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // setNewInstance swaps in the whole list, so each successful response replaces the
                // items rather than appending to them.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_daily

    private lateinit var bannerDaily: Banner
    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).apply {
            setRightClickListener {
                SearchActivity.start(context, 0)
            }
        }

        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = mAdapter

            mAdapter.setHeaderView(createHeaderView())
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        viewModel.getHomeData()
        viewModel.queryDailyProtection("")
    }

    /**
     * This list is kept across calls and never cleared, so each successful banner result appends
     * its URLs to the ones already present. A null image URL is stored as an empty string.
     */
    val banner = mutableListOf<String>()
    private fun setHomeData(data:List<BannerData>) {
        if (data.isNotEmpty()) {
            data.forEach {
                banner.add(ImageUtils.getImageUrl(it.T_BASE_BANNER_INFO_IMAGE_PATH
                ) ?: "")
            }
        }
        // bannerDaily is lateinit and is assigned only in createHeaderView, so this call must come
        // after initUI.
        bannerDaily.setImageLoader(HomeBannerImageLoader()).setImages(banner).start()
    }

    private fun createHeaderView(): View {
        val header =  layoutInflater.inflate(R.layout.item_daily_header,null)

        header.apply {
            bannerDaily = findViewById(R.id.bannerDaily)
        }
        return header
    }

    /**
     * The adapter is built when the activity is constructed, before initUI attaches it. A click
     * reads the item at pos from the adapter's data and passes it to DailyDetailActivity.
     */
    private val mAdapter = DailyAdapter().apply {
        setOnItemClickListener { _, _, pos ->
            val data = this.data[pos]
            DailyDetailActivity.start(this@DailyActivity,data)
        }
    }
}
