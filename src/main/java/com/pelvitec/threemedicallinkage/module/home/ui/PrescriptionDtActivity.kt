/*
 * Shows the details of one prescription. initUI reads the key from the "common_key" extra,
 * initData asks HomeViewModel to query by that key, and the observer set in initViewModel fills
 * the views from the first data item of the first result. The views are found lazily on first
 * access, so they are only touched after the layout is set. Praise only switches a selected state
 * on the view itself. Share creates one SharePopupWindow on first use and reuses it after that.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.PrescriptionData
import com.pelvitec.threemedicallinkage.module.home.popup.SharePopupWindow
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * 处方单 详情页
 */
class PrescriptionDtActivity : ViewModelActivity<HomeViewModel>() {

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]
    }

    /**
     * Set in initUI and read by initData, so initUI has to run before initData.
     */
    var gKey: String? = null
    private val img_avatar by lazy { findViewById<ImageView>(R.id.img_avatar) }
    private val tv_pres_creator by lazy { findViewById<TextView>(R.id.tv_pres_creator) }
    private val tv_pre_time by lazy { findViewById<TextView>(R.id.tv_pre_time) }
    private val tv_pre_name by lazy { findViewById<TextView>(R.id.tv_pre_name) }
    private val tv_pre_introduce by lazy { findViewById<TextView>(R.id.tv_pre_introduce) }
    private val tv_pre_praise by lazy { findViewById<TextView>(R.id.tv_pre_praise) }
    private val tv_pre_share by lazy { findViewById<View>(R.id.tv_pre_share) }

    override fun initViewModel() {
        // handlerResponseStatus sees every status, but only SUCCESS reads the payload.
        viewModel.queryInspectionData.observe(
            this,
            Observer {
                handlerResponseStatus(it.status, it.statusTip)
                when (it.status) {
                    HttpResponseStatus.Status.SUCCESS -> {
                        // Every step is null-safe; a missing level anywhere gives 0, and the views
                        // are left unchanged.
                        val size =
                            it.response?.result?.get(0)?.result?.data?.size ?: 0
                        // Only the first item is shown; with three data items, only data[0]
                        // appears.
                        if (size > 0) setDetailInfo(it.response?.result?.get(0)?.result?.data?.get(0))
                    }
                    else -> {}
                }
            }
        )
    }

    private var sharePopupWindow: SharePopupWindow? = null

    private fun setDetailInfo(pres: PrescriptionData?) {
        // A missing avatar URL is passed on as an empty string.
        val url = pres?.T_AUTH_USER_AVATAR_URL?:""
        ImageUtils.loadCircleImage(this, img_avatar, url)
        tv_pres_creator.text = pres?.T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME
        // The time is set only when the creation string is not empty; otherwise the layout's own
        // text stays. The string is parsed to a long and then formatted again through
        // DateFormatUtils.
        if (!TextUtils.isEmpty(pres?.T_BASE_INSPECTION_PRESCRIPTION_CREATED)){
            val parseToLong = DateFormatUtils.parseToLong(pres?.T_BASE_INSPECTION_PRESCRIPTION_CREATED)
            tv_pre_time.text = DateFormatUtils.formatWithYMDHms(parseToLong)
        }

        // The title is shown after the prescription_dt string prefix.
        tv_pre_name.text = getString(R.string.prescription_dt) + (pres?.T_BASE_INSPECTION_PRESCRIPTION_TITLE)
        tv_pre_introduce.text = pres?.T_BASE_INSPECTION_PRESCRIPTION_CONTENT
    }


    override val layoutResId: Int = R.layout.activity_prescription_detail

    override fun initUI() {
        gKey = intent.getStringExtra("common_key")
        // Only the view's selected state changes; no request is sent.
        tv_pre_praise.setOnClickListener {
            tv_pre_praise.isSelected = !tv_pre_praise.isSelected
        }
        tv_pre_share.setOnClickListener {
            sharePopupWindow()
        }
    }

    override fun initData() {
        viewModel.queryInspectionDt(gKey.toString())
    }

    private fun sharePopupWindow() {
        // The popup and its listener are created on the first tap, kept in the field and shown
        // again on later taps.
        if (sharePopupWindow == null) {
            sharePopupWindow = SharePopupWindow(this)
            sharePopupWindow!!.setOnClickListener(object : SharePopupWindow.OnClickListener {
                override fun onWechat() {
                }

                override fun onWeixin() {
                }
            })
        }
        sharePopupWindow!!.showPopupWindow()
    }

    companion object {
        /**
         * The key is sent as the "common_key" extra, which initUI reads back.
         */
        fun start(context: Context, gkey: String) {
            val intent = Intent(context, PrescriptionDtActivity::class.java)
                    .putExtra("common_key", gkey)
            context.startActivity(intent.singleTop())
        }
    }
}
