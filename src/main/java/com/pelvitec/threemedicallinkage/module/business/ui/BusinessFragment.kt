/*
 * Shows the business home tab: five tiles that open other screens, and an image banner filled from
 * home data. The BusinessViewModel is scoped to the host activity, so fragments in that activity
 * share one instance. initData requests the home data. The observer pulls the banner list out of
 * the reply, and setHomeData turns each image path into a URL, appends it to the banner list and
 * starts the Banner widget.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.module.home.entity.BannerData
import com.pelvitec.threemedicallinkage.module.home.ui.DailyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.PrescriptionActivity
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.imageloader.HomeBannerImageLoader
import com.youth.banner.Banner

class BusinessFragment : ViewModelFragment<BusinessViewModel>() {

    override val layoutResId = R.layout.fragment_business

    override fun initViewModel() {
        // The fragment is the lifecycle owner, so updates arrive only while it is started.
        this.viewModel.homeDataLiveData.observe(this)
        {
            handlerResponseStatus(it.status, it.statusTip)
            if (it?.status == HttpResponseStatus.Status.SUCCESS) {
                // If any level of the nested reply is missing, the lambda returns early and the
                // banner is left untouched.
                val data = it.response?.result?.get(0)?.result?.data ?: return@observe
                setHomeData(data)
            }
        }
    }

    override fun setViewModel(): BusinessViewModel {
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(BusinessViewModel::class.java)
    }

    /**
     * Each tile opens its screen using the fragment's current context.
     */
    override fun initUI(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<RelativeLayout>(R.id.rlBusinessProtect).setOnClickListener {
            DailyActivity.start(requireContext())
        }
        this.view!!.findViewById<RelativeLayout>(R.id.rlBusinessLocation).setOnClickListener {
            PrescriptionActivity.start(requireContext())
        }
        this.view!!.findViewById<RelativeLayout>(R.id.rlBusinessStatistics).setOnClickListener {
            StatisticsActivity.start(requireContext())
        }
        this.view!!.findViewById<RelativeLayout>(R.id.rlBusinessManage).setOnClickListener {
            ManageActivity.start(requireContext())
        }
        this.view!!.findViewById<RelativeLayout>(R.id.rlBusinessFace).setOnClickListener {
            FaceListActivity.start(requireContext())
        }
    }

    override fun initData() {
        viewModel.getHomeData()
    }

    /**
     * This list is the image list handed to the Banner; setHomeData appends to it.
     */
    private val banner = mutableListOf<String>()

    /**
     * 设置首页数据
     */
    private fun setHomeData(data: List<BannerData>) {
        if (data.size > 0) {
            data.forEach {
                // A null URL is stored as "", so each data item adds one entry.
                banner.add(ImageUtils.getImageUrl(it.T_BASE_BANNER_INFO_IMAGE_PATH) ?: "")
            }
        }
        // The banner is set up and started even when the data list is empty.
        view!!.findViewById<Banner>(R.id.bannerHome)
            .setImageLoader(HomeBannerImageLoader())
            .setImages(banner)
            .start()
    }

}
