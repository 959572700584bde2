/*
 * Shows a list of circle entries under a banner header, with pull-to-refresh, a search shortcut
 * and an add button that only authenticated users can use. initUI wires the views, installs the
 * header and requests banner data, and initData queries circle info with an empty argument. Two
 * LiveData streams from an activity-scoped view model feed the results back: one fills the adapter
 * and ends the refresh animation, the other fills the banner. Pull-to-refresh and an OK result for
 * COMMON_INTENT both re-run the circle query.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.CircleAdapter
import com.pelvitec.threemedicallinkage.module.circle.vm.CircleViewModel
import com.pelvitec.threemedicallinkage.module.home.entity.BannerData
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.home.ui.SearchActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AuthActivity
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.imageloader.HomeBannerImageLoader
import com.youth.banner.Banner
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.widget.TitleBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class CircleFragment :
    ViewModelFragment<CircleViewModel>(),
    OnRefreshListener,
    OnLoadMoreListener {

    override val layoutResId = R.layout.fragment_circle
    /**
     * Built when the fragment is constructed; a tap reads the item at the clicked position from
     * the adapter's own list and opens its detail page by key.
     */
    private val mAdapter: CircleAdapter =
        CircleAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val data = this.data[position]
                CircleDetailActivity.start(
                    requireActivity(), data.T_BASE_CIRCLE_INFO_GKEY
                )
            }
        }

    /**
     * Assigned in createHeaderView, so the header must be created before any banner data arrives;
     * initUI keeps this order.
     */
    private lateinit var bannerCircle : Banner
    /**
     * These getters call findViewById on every access and throw through requireView if the view
     * does not exist yet.
     */
    private val titleCircle get() = requireView().findViewById<TitleBar>(R.id.titleCircle)
    private val iv_circle_add get() = requireView().findViewById<ImageView>(R.id.iv_circle_add)
    private val rvCommon get() = requireView().findViewById<RecyclerView>(R.id.rvCommon)
    private val smRefreshLayout get() = requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
    /**
     * setHomeData appends to this list and then hands it to the banner.
     */
    val banner = mutableListOf<String>()

    /**
     * Lazy, so the popup is only built on the first tap by an unauthenticated user.
     */
    private val authRemind by lazy {
        CommonPopupWindow(context, getString(R.string.tv_auth_content)) {
            AuthActivity.start(requireContext())
        }
    }

    /**
     * The instance is scoped to the host activity, so it lives as long as that activity and not
     * just this fragment.
     */
    override fun setViewModel(): CircleViewModel =
        ViewModelProvider.AndroidViewModelFactory(
            BaseApplication.INSTANCE
        ).let {
            ViewModelProvider(requireActivity(), it)[CircleViewModel::class.java]
        }

    override fun initViewModel() {
        // This stream is tied to the fragment's lifecycle, while the banner stream below is tied
        // to the view's lifecycle.
        viewModel.circleData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Both are finished so that whichever gesture started the request stops its
                // indicator.
                smRefreshLayout.finishRefresh(true)
                smRefreshLayout.finishLoadMore(true)
                // Only the first result entry is used; a null anywhere in the chain passes null to
                // the adapter.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                smRefreshLayout.finishRefresh(false)
                smRefreshLayout.finishLoadMore(false)
            }
        })

        viewModel.homeDataLiveData.observe(getViewLifecycleOwner(), Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // A null banner list is skipped, so the banner is only set up once data arrives.
                val data = it.response?.result?.get(0)?.result?.data
                if (data != null) {
                    setHomeData(data)
                }
            }
        })

    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        with(titleCircle) {
            setRightClickListener {
                SearchActivity.start(context, 2)
            }
        }
        iv_circle_add.setOnClickListener {
            if (AccountManager.authenticated) {
                CircleAddActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }
        }
        rvCommon.layoutManager = RecyclerLinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        mAdapter.setHeaderView(createHeaderView())
        mAdapter.setEmptyView(R.layout.item_common_empty)
        // Load-more is switched off here even though its listener is still registered below.
        smRefreshLayout.setEnableLoadMore(false)
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
        // Runs after the header is attached, so bannerCircle is set by the time banner data
        // returns.
        viewModel.getHomeData()
    }

    override fun initData() {
        viewModel.queryCircleInfo("")
    }

    /**
     * 处理首页轮播图
     */
    private fun setHomeData(data: List<BannerData>) {
        // With an empty list nothing is appended, but the banner is still started with the list's
        // current contents.
        if (data.size > 0) {

            for (data in data ) {
                // A null image URL is stored as an empty string, so each banner item keeps its
                // slot.
                banner.add(ImageUtils.getImageUrl(data.T_BASE_BANNER_INFO_IMAGE_PATH)?:"")
            }
        }

        bannerCircle.setImageLoader(HomeBannerImageLoader())
            .setImages(banner)
            .start()
    }


    private fun createHeaderView(): View {
        // Inflated without a parent because the adapter attaches it as the header.
        val view = layoutInflater.inflate(R.layout.item_circle_header, null)

        bannerCircle = view.findViewById<Banner>(R.id.bannerCircle)

        // All five entries open the same CircleActivity.
        view.findViewById<View>(R.id.tv_user_a) .setOnClickListener{
            CircleActivity.lanch(requireActivity())
        }
        view.findViewById<View>(R.id.tv_user_b) .setOnClickListener{
            CircleActivity.lanch(requireActivity())
        }
        view.findViewById<View>(R.id.tv_user_c) .setOnClickListener{
            CircleActivity.lanch(requireActivity())
        }
        view.findViewById<View>(R.id.tv_user_d) .setOnClickListener{
            CircleActivity.lanch(requireActivity())
        }
        view.findViewById<View>(R.id.tv_user_e).setOnClickListener{
            CircleActivity.lanch(requireActivity())
        }
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results never trigger a reload.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == COMMON_INTENT) {
            initData()
        }
    }

    /**
     * The refresh indicator is stopped by the circleData observer once the query finishes.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }
}
