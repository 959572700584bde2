/*
 * Shows the profile of one doctor, identified by a key passed in the launch intent. initUI stores
 * the key, and initData asks HomeViewModel for that doctor. The queryFamousData observer then
 * hands the first data item, or null, to setDoctorDetail. That method fills each text view from
 * the item and uses the no_yet string for any missing field.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamousData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.CircleToImageView
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * description : 医生详情
 */
class DoctorDetailActivity : ViewModelActivity<HomeViewModel>() {
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )
            .get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.queryFamousData.observe(this, {
            this.handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // firstOrNull gives null for an empty data list, so the placeholders are shown
                // instead.
                setDoctorDetail(it.response?.result?.get(0)?.result?.data?.firstOrNull())
            }
        })
    }

    /**
     * The good-at text fills both tv_doctor_at and tv_doctor_good. The tag label is only ever made
     * visible, never hidden, so its starting visibility in the layout decides what shows when the
     * tags are empty.
     */
    private fun setDoctorDetail(famousDoctor: FamousData?) {
        findViewById<TextView>(R.id.tv_doctor_name).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_DOCTOR_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_job).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_ORG_NAME ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_at).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_BE_GOOD_AT ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_introduce).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_DETAIL ?: getString(R.string.no_yet)
        findViewById<TextView>(R.id.tv_doctor_good).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_BE_GOOD_AT ?: getString(R.string.no_yet)
        if (!TextUtils.isEmpty(famousDoctor?.T_BASE_FAMOUS_DOCTOR_TAGS)) {
            findViewById<TextView>(R.id.tv_label_a).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_label_a).text =
            famousDoctor?.T_BASE_FAMOUS_DOCTOR_TAGS ?: getString(R.string.no_yet)
        // A missing avatar URL is passed on as an empty string rather than null.
        ImageUtils.loadDoctorImage(
            this,
            findViewById<CircleToImageView>(R.id.imgAvatar),
            famousDoctor?.T_AUTH_USER_AVATAR_URL ?: ""
        )
    }

    companion object {
        private const val ID_GKEY = "id_gkey"
        fun start(context: Context, gkey: String) {
            val intent = Intent(context, DoctorDetailActivity::class.java).apply {
                putExtra(ID_GKEY, gkey)
            }
            context.startActivity(singleTop(intent))
        }
    }

    private var doctorKey: String? = null

    override val layoutResId: Int = R.layout.activity_doctor_detail

    override fun initUI() {
        doctorKey = intent.getStringExtra(ID_GKEY)

    }

    override fun initData() {
        // The first argument is left empty, and a null key is sent as an empty string.
        viewModel.queryFamousDoctor("", doctorKey ?: "", "1")
    }


}
