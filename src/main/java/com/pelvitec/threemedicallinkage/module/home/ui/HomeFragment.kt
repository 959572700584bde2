/*
 * Shows the home screen: a pull-to-refresh list of recommended doctors whose header holds a
 * banner, a scrolling marquee and shortcut buttons to other screens. initData asks the
 * activity-scoped HomeViewModel for banner, news and doctor data, and the LiveData observers set
 * up in initViewModel push the results into the banner and the adapter. A refresh gesture
 * re-requests only the doctor list, and its observer ends the refresh animation. Header shortcuts
 * that need a verified account show an authentication popup instead when AccountManager reports no
 * authentication. Separately, requestLocation feeds GPS fixes to the ViewModel and logs a
 * reverse-geocoded address.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HomeDoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.BannerData
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.RecyclerLinearLayoutManager
import com.pelvitec.threemedicallinkage.utils.imageloader.HomeBannerImageLoader
import com.stx.xmarqueeview.XMarqueeView
import com.youth.banner.Banner

import com.pelvitec.threemedicallinkage.module.mine.ui.AuthActivity

import java.io.IOException
import java.util.Locale

class HomeFragment : ViewModelFragment<HomeViewModel>(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Adapter for the doctor list. A tap reads the item at the clicked position from the adapter's
     * own data and opens its detail screen with it.
     */
    private val mAdapter: HomeDoctorAdapter = HomeDoctorAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val data = this.data[position]
            HomeDoctorDtActivity.start(requireContext(), data)
        }
    }//医生

    /**
     * Created only on first use. Confirming it opens the authentication screen. Every header entry
     * that requires an authenticated account shares this one popup.
     */
    private val authRemind: CommonPopupWindow by lazy {
        CommonPopupWindow(context, getString(R.string.tv_auth_content)) {
            AuthActivity.start(requireContext())
        }
    }

    internal val callRemind: CommonPopupWindow by lazy(HomeFragmentCallRemindClosure2(this))

    override val layoutResId: Int = R.layout.fragment_home

    /**
     * Scoped to the host activity rather than to this fragment, so the same HomeViewModel instance
     * and its LiveData are shared with anything else in that activity that asks for it.
     */
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[HomeViewModel::class.java]
    }

    override fun initViewModel() {

        // Observers use this fragment as lifecycle owner. The banner list sits at
        // result[0].result.data, and a null anywhere on that path leaves the banner untouched.
        viewModel.homeDataLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val data = it.response?.result?.get(0)?.result?.data
                if (data != null) {
                    setHomeData(data)
                }
            }
        }

        viewModel.queryDoctorData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            // Both finish calls run on each outcome because this one observer serves refresh and
            // load-more. States other than success and failure only go through
            // handlerResponseStatus and leave the refresh indicator as it is.
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                    .finishRefresh(true)
                view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                    .finishLoadMore(true)
                // Replaces rather than appends the adapter's items. A null list from the response
                // path leaves the adapter with no items, so the empty view shows.
                mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            } else if (it.status == HttpResponseStatus.Status.FAILURE) {
                view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                    .finishRefresh(false)
                view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
                    .finishLoadMore(false)
            }
        }

        viewModel.newsData.observe(this, HomeFragmentInitViewModelClosure3(this))
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        val rv_common = this.view!!.findViewById<RecyclerView>(R.id.rvCommon)
        rv_common.layoutManager = RecyclerLinearLayoutManager(rv_common.context)
        rv_common.adapter = mAdapter
        // Keeps the header (banner and shortcuts) visible when the doctor list is empty, alongside
        // the empty layout set below.
        mAdapter.headerWithEmptyEnable = true
        mAdapter.setHeaderView(createHeaderView())
        mAdapter.setEmptyView(R.layout.item_common_empty)
        // Only pull-to-refresh is active. The load-more listener is registered, but the gesture is
        // disabled here.
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
            .setEnableLoadMore(false)
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
            .setOnRefreshListener(this)
        this.view!!.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout)
            .setOnLoadMoreListener(this)
    }

    /**
     * Both views are assigned inside createHeaderView, so they can be used only after initUI has
     * run. onStart and setHomeData depend on that order.
     */
    private lateinit var bannerHome: Banner
    internal lateinit var xm_home_headb: XMarqueeView
    internal var locationManager: LocationManager? = null

    /**
     * Inflated without a parent because the adapter attaches it as its header view.
     */
    private fun createHeaderView(): View {
        val view = layoutInflater.inflate(R.layout.item_home_header, null)
        bannerHome = view.findViewById(R.id.bannerHome)
        view.findViewById<View>(R.id.tv_head_subscribe).setOnClickListener {
            if (AccountManager.authenticated) {
                SubscribeListActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }
        }
        view.findViewById<View>(R.id.tv_head_guide)
            .setOnClickListener(HomeFragmentCreateHeaderViewInlinedApplyLambda2(this))
        xm_home_headb = view.findViewById(R.id.xm_home_headb)
        view.findViewById<View>(R.id.tv_head_hospital).setOnClickListener {
            HospitalQueryActivity.start(requireActivity())
        }
        view.findViewById<View>(R.id.tv_head_family).setOnClickListener {
            FamilyActivity.start(requireActivity())
        }
        view.findViewById<View>(R.id.tv_head_daily).setOnClickListener {
            DailyActivity.start(requireActivity())
        }
        view.findViewById<View>(R.id.tv_head_prescription).setOnClickListener {
            PrescriptionActivity.start(requireActivity())
        }
        view.findViewById<View>(R.id.tv_head_express).setOnClickListener {
            ExpressActivity.start(requireActivity())
        }
        view.findViewById<View>(R.id.tv_head_seekhelp)
            .setOnClickListener(HomeFragmentCreateHeaderViewInlinedApplyLambda8(view, this))
        view.findViewById<View>(R.id.tv_archives_more).setOnClickListener {
            if (AccountManager.authenticated) {
                HealthyActivity.start(requireActivity(), AccountManager.idCard)
            } else {
                authRemind.showPopupWindow()
            }
        }

        view.findViewById<View>(R.id.iv_home_examin).setOnClickListener {
            //体检
            if (AccountManager.authenticated) {
                TestRecordActivity.start(requireActivity(), AccountManager.idCard)
            } else {
                authRemind.showPopupWindow()
            }
        }
        view.findViewById<View>(R.id.iv_home_Visit).setOnClickListener {
            //门诊
            if (AccountManager.authenticated) {
                VisitRecordActivity.start(
                    requireActivity(),
                    AccountManager.idCard,
                    1
                )
            } else {
                authRemind.showPopupWindow()
            }
        }
        return view
    }

    /**
     * Asks the GPS provider for updates at most every 1000 ms and 1 m of movement. It then handles
     * the last known fix at once, so a location can be saved before the first update arrives. With
     * no LocationManager assigned, both calls are skipped and locationUpdates receives null, which
     * only logs.
     */
    internal fun requestLocation() {

        //通过GPS提供程序获取此设备的位置。
        locationManager?.requestLocationUpdates(
            "gps",
            1000,
            1f,
            HomeFragmentRequestLocationClosure()
        );
        locationUpdates(locationManager?.getLastKnownLocation("gps"));
    }

    /**
     * For a non-null fix, sends the phone number with longitude and latitude to the ViewModel,
     * then logs the coordinates and the reverse-geocoded address. A null fix only writes a log
     * line.
     */
    private fun locationUpdates(location: Location?) {
        if (location != null) {
            viewModel.saveHelpLocation(
                AccountManager.phone,
                location.longitude,
                location.latitude
            )

            var sf = StringBuilder();
            sf.append("您的位置是：\n");
            sf.append("经度：");
            sf.append(location.getLongitude());
            sf.append("\n纬度：");
            sf.append(location.getLatitude());
            Log.i("lgq", ".....经度===" + location.getLongitude() + "...纬度+=====" + location.getLatitude())
            Log.i("lgq", "sssssfa====" + getAddress(location.latitude, location.longitude))
        } else {
            Log.i("lgq", "GPS失效啦...");
        }
    }

    //根据经纬度信息反查地理位置
    private fun getAddress(latitude: Double, longitude: Double): String {
        var result = "获取失败"
        val geoCoder = Geocoder(requireContext(), Locale.getDefault())
        try {
            val addList = geoCoder.getFromLocation(latitude, longitude, 1)
            if (addList.size > 0) {
                val str = addList[0].toString()
                // Reads the address by parsing the text of Address.toString(). 9 and 8 are the
                // lengths of "locality=" and "feature=", so each substring runs from just after
                // its key to the next comma. For text containing "locality=A, ... feature=B," the
                // result is "AB".
                val startIndex = str.indexOf("locality=") + 9
                val endIndex = str.indexOf(",", startIndex)
                val city = str.substring(startIndex, endIndex)

                val startDistrict = str.indexOf("feature=") + 8
                val endDistrict = str.indexOf(",", startDistrict)
                val district = str.substring(startDistrict, endDistrict)
                result = city + district
            }
        } catch (e: IOException) {
            e.printStackTrace()
            result = "获取失败"
        }
        return result
    }

    /**
     * Issues the three initial requests. Their results arrive through the observers registered in
     * initViewModel.
     */
    override fun initData() {
        viewModel.getHomeData()
        viewModel.getAllNews()
        requestData()
    }

    private fun requestData() {
        viewModel.queryDoctorRecommend()
    }

    /**
     * Each banner image path is converted by ImageUtils and appended to the banner field, with a
     * null URL stored as an empty string so positions stay aligned with the data. The banner is
     * configured and started even when data is empty.
     */
    private fun setHomeData(data: List<BannerData>) {

        if (data.size > 0) {
            for (item in data) {
                val list = ImageUtils.getImageUrl(item.T_BASE_BANNER_INFO_IMAGE_PATH)
                banner.add(list ?: "")
            }
        }
        bannerHome.setImageLoader(HomeBannerImageLoader()).setImages(banner).start()
    }

    /**
     * Backing list of image URLs for the banner, filled by setHomeData.
     */
    val banner: MutableList<String> = ArrayList()

    /**
     * The marquee flips only while the fragment is started and is stopped again in onStop.
     */
    override fun onStart() {
        super.onStart()
        xm_home_headb.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        xm_home_headb.stopFlipping()
    }

    /**
     * Re-queries only the doctor list. The queryDoctorData observer ends the refresh animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
    }
}
