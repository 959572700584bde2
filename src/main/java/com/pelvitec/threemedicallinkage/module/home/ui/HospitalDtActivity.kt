/*
 * Detail screen for one organization. start puts a SubscribeListResult into the intent under
 * "common_info", and initUI reads it back into subscribe. initData then fills the name, level,
 * address, phone, introduction and background image from that item, so initData depends on initUI
 * having run first. Each text falls back to the no_yet string when its field, or the whole item,
 * is null.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.SubscribeListResult
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class HospitalDtActivity : ViewModelActivity<BaseViewModel>() {
    companion object {
        /**
         * The key "common_info" must match the one read back in initUI, or subscribe stays null
         * and every field shows the fallback.
         */
        fun start(context: Context, item: SubscribeListResult) {
            context.startActivity(
                Intent(context, HospitalDtActivity::class.java)
                    .putExtra("common_info", item)
                    .singleTop()
            )
        }
    }

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this,
            AndroidViewModelFactory(application)
        ).get(BaseViewModel::class.java)
    }

    /**
     * 获取页面布局id
     */
    override val layoutResId: Int = R.layout.activity_hospital_dt

    private var subscribe: SubscribeListResult? = null
    /**
     * 初始化UI
     */
    override fun initUI() {
        subscribe = intent.getSerializableExtra("common_info") as SubscribeListResult?
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_hospitaldt_hospital).text =
            subscribe?.orgName?:getString(R.string.no_yet)

        // The level view is hidden when the level is null or empty, so the no_yet fallback set on
        // the next line only lands on a hidden view.
        findViewById<TextView>(R.id.tv_hospitaldt_level).visibility =
            if(android.text.TextUtils.isEmpty(subscribe?.orgLevelName)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_hospitaldt_level).text =
            subscribe?.orgLevelName ?:getString(R.string.no_yet)

        findViewById<TextView>(R.id.tv_hospitaldt_address).text =
            getString(
                R.string.health_address_hint,
                subscribe?.orgAddress?:getString(R.string.no_yet))
        findViewById<TextView>(R.id.tv_hospitaldt_moblie).text =
            getString(
                R.string.health_phone_hint,
                subscribe?.orgTel ?:getString(R.string.no_yet))
        findViewById<TextView>(R.id.tv_hospitaldt_introduce).text =
            subscribe?.orgDesc ?:getString(R.string.no_yet)

        // Calling toString on a null URL gives the text "null", and that text is what the image
        // loader then receives.
        ImageUtils.loadLargeImage(
            this,findViewById<ImageView>(R.id.iv_hospitaldt_bg),
            subscribe?.orgPhotoUrl.toString())
    }
}
