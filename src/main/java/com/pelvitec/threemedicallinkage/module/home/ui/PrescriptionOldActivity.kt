/*
 * Shows a prescription screen: a list of inspection prescriptions whose header holds a banner
 * carousel and a nested list of famous doctors. initData fires three requests on HomeViewModel,
 * and initViewModel's observers route each answer to the banner, the prescription adapter or the
 * doctor adapter. setHomeData uses bannerPre, which is assigned only when createHeaderView runs
 * from initUI, so a banner answer arriving before initUI would throw on the lateinit field.
 * Tapping a row opens a detail screen keyed by that row's key field.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.LayoutRes
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.adapter.PrescriptionAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.BannerData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.imageloader.HomeBannerImageLoader
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.youth.banner.Banner

class PrescriptionOldActivity : ViewModelActivity<HomeViewModel>() {

    /**
     * The AndroidViewModelFactory with the activity as owner gives this screen its own
     * HomeViewModel instance, which survives configuration changes.
     */
    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)

    @LayoutRes
    override val layoutResId: Int = R.layout.activity_prescription_old

    override fun initViewModel() {
        viewModel.homeDataLiveData
            .observe(this, Observer {
                // Every status, not only success, is handed to the base class first, so loading
                // and error states are reported before any data is touched.
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    // Only the first entry's nested data is used; a null anywhere along the
                    // safe-call chain skips the banner update.
                    it.response?.result?.get(0)?.result?.data?.let { it1 ->
                        setHomeData(it1)
                    }
                }
            })
        viewModel.queryInspectionData
            .observe(this, Observer {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    val data = it.response?.result?.get(0)?.result?.data
                    // Replaces the whole prescription list rather than appending, so each response
                    // shows exactly the latest result.
                    mAdapter.setNewInstance(data?.toMutableList())
                }
            })
        viewModel.queryFamousData
            .observe(this, Observer {
                handlerResponseStatus(it.status, it.statusTip)
                if (it.status == HttpResponseStatus.Status.SUCCESS) {
                    val data = it.response?.result?.get(0)?.result?.data
                    doctorAdapter.setNewInstance(data?.toMutableList())
                }
            })
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            SearchActivity.start(this, 1)
        }
        findViewById<RecyclerView>(R.id.rvCommon).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mAdapter.run {
                // Keeps the header (banner and doctors) visible when the prescription list is
                // empty, with the empty layout shown beneath it.
                headerWithEmptyEnable = true
                setHeaderView(createHeaderView())
                setEmptyView(R.layout.item_common_empty)
            }
        }
    }

    override fun initData() {
        viewModel.getHomeData()
        viewModel.queryFamousDoctor("", "", "1")
        viewModel.queryInspectionPrescription("")
    }

    /**
     * Property initializers run at construction, so this adapter already exists when initUI
     * attaches it, despite being declared later.
     */
    private val mAdapter: PrescriptionAdapter =
        PrescriptionAdapter().apply {
            setOnItemClickListener { _, _, position ->
                val item = this.data[position]
                PrescriptionDtActivity.start(
                    this@PrescriptionOldActivity,
                    item.T_BASE_INSPECTION_PRESCRIPTION_GKEY
                )
            }
        }

    val banner = mutableListOf<String>()
    private lateinit var bannerPre: Banner
    private fun setHomeData(data: List<BannerData>) {
        if (data.size > 0) {
            data.forEachIndexed { _, it ->
                banner.add(ImageUtils.getImageUrl(it.T_BASE_BANNER_INFO_IMAGE_PATH) ?: "")
            }
        }
        // The loader is set before start(), which runs even when the list is empty.
        bannerPre.setImageLoader(HomeBannerImageLoader())
            .setImages(banner).start()
    }

    private fun createHeaderView(): View {
        // Inflated without a parent because the adapter attaches the header itself.
        val header = layoutInflater.inflate(R.layout.item_prescription_header, null)
        bannerPre = header.findViewById<Banner>(R.id.bannerPre)

        val tvMore = header.findViewById<View>(R.id.tv_prescription_more)
        tvMore.setOnClickListener(View.OnClickListener {
            DoctorsActivity.start(header.context)
        })

        val rvPrescription = header.findViewById<RecyclerView>(R.id.rc_prescription)
        rvPrescription.layoutManager = LinearLayoutManager(header.context)
        rvPrescription.adapter = doctorAdapter
        return header
    }

    /**
     * Built at construction, so it is ready when createHeaderView assigns it to the nested list.
     */
    private val doctorAdapter =
        DoctorAdapter()
            .apply {
                setOnItemClickListener { _, _, position ->
                    val result = this.data[position]
                    val t_BASE_FAMOUS_DOCTOR_GKEY = result.T_BASE_FAMOUS_DOCTOR_GKEY
                    DoctorDetailActivity.start(this@PrescriptionOldActivity, t_BASE_FAMOUS_DOCTOR_GKEY)
                }
            }

    companion object {
        /**
         * Starts this screen with no extras; it needs only a Context.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(context, PrescriptionOldActivity::class.java)
                    .singleTop()
            )
        }
    }
}
