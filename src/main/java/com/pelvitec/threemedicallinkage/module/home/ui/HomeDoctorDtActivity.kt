/*
 * Shows a recommended doctor's profile. start passes a DoctorData under "common_info", initUI
 * reads it into items, and initData asks HomeViewModel to fetch details by the recommended
 * doctor's id. The observer registered in initViewModel renders the reply through setInfoData when
 * the request succeeds. Data therefore flows from the intent to items, then to the request, then
 * to doctorDtData, and finally onto the screen.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DocDtData
import com.pelvitec.threemedicallinkage.module.home.entity.DoctorData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.CircleToImageView
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class HomeDoctorDtActivity : ViewModelActivity<HomeViewModel>() {
    companion object {
        fun start(context: Context, item: DoctorData) {
            context.startActivity(
                singleTop(
                    Intent(context, HomeDoctorDtActivity::class.java)
                        .putExtra("common_info", item)
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_doctor_detail
    /**
     * Null if the launch intent carried no extra.
     */
    var items: DoctorData? = null
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        // Every status update first goes to handlerResponseStatus. Only SUCCESS goes on to fill
        // the fields; other statuses leave the views as they are.
        viewModel.doctorDtData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)

            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    val size = it.response?.result?.size!!

                    // An empty result list leaves the screen untouched. Otherwise only the first
                    // list entry of the first result is shown, and that entry is null when the
                    // inner list is missing or empty.
                    if (size > 0) {
                        val list = it.response?.result?.get(0)?.list?.firstOrNull()
                        setInfoData(list)
                    }
                }
                else -> {}
            }
        })
    }

    override fun initUI() {
        items = intent.getSerializableExtra("common_info") as DoctorData?
    }

    override fun initData() {
        // The id is converted with toString, so the request always receives text whatever the
        // field's type.
        viewModel.doctorRecommendDt(items?.T_BASE_DOCTOR_RECOMMEND_DOCTOR_ID_GKEY.toString())

    }

    /**
     * A null item fills every text view with no_yet and hands ImageUtils an empty avatar URL.
     */
    private fun setInfoData(item: DocDtData?) {

        findViewById<TextView>(R.id.tv_doctor_name).text = item?.USER_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_job).text = item?.ORG_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_at).text = item?.DEPT_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_introduce).text = item?.ABOUNT ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_good).text = item?.GOOD_AT ?: getString(R.string.no_yet)
        // Visibility is only switched on here, never off. The text set below falls back to no_yet
        // only when the title is null, so an empty title gives empty text.
        if(!TextUtils.isEmpty(item?.TITLE_NAME)){
            findViewById<TextView>(R.id.tv_label_a).visibility=View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_label_a).text  = item?.TITLE_NAME?:getString(R.string.no_yet)

        ImageUtils.loadDoctorImage(
            this, findViewById<CircleToImageView>(R.id.imgAvatar), item?.AVATAR_URL ?: ""
        )
    }
}
