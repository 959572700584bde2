/*
 * Shows one of three text pages under a title passed in the launching intent. An integer extra
 * picks the page. Page 0 asks the view model to load about-us content, and the observer fills the
 * text view when the response arrives. Pages 1 and 2 fill text views from string resources without
 * any request. initUI reads the extra into position, and initData branches on it afterwards.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class AboutActivity : ViewModelActivity<MineViewModel>() {

    companion object {
        /**
         * Launches with the title only, so there is no "common_key" extra and position falls back
         * to 0, which loads the remote about-us text.
         */
        fun start(context: Context, title: String) {
            val intent = Intent(context, AboutActivity::class.java)
                .putExtra("common_info", title)
            context.startActivity(singleTop(intent))
        }

        /**
         * Position 1 shows the user agreement and 2 the privacy text. Any other value leaves the
         * text views untouched.
         */
        fun start(context: Context, title: String, position: Int) {
            val intent = Intent(context, AboutActivity::class.java)
                .putExtra("common_info", title)
                .putExtra("common_key", position)
            context.startActivity(intent)
        }

    }


    private var position = 0
    override fun setViewModel(): MineViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            MineViewModel::class.java
        )

    override fun initViewModel() {
        viewModel.aboutData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Requires that the first outer result holds a non-empty inner list. A null at any
                // level counts as size 0 and leaves the text unchanged.
                if ((it.response?.result?.firstOrNull()?.result?.size ?: 0) > 0) {
                    findViewById<TextView>(R.id.tv_doctor_introduce).text =
                        it.response?.result?.get(0)?.result?.get(0)?.T_BASE_ABOUT_US_INFO_CONTENT
                }

            }
        }
    }

    override val layoutResId: Int = R.layout.activity_about
    override fun initUI() {
        // The default of 0 matches a launch made without the key.
        position = intent.getIntExtra("common_key", 0)
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(intent.getStringExtra("common_info"))


    }

    override fun initData() {
        when (position) {
            0 -> {
                viewModel.queryAboutUsInfo()
            }
            1 -> {
                findViewById<TextView>(R.id.tv_doctor_introduce).text = getString(R.string.content_user_agreement)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_doctor_introduce).text = getString(R.string.content_privacy_fir)
                findViewById<TextView>(R.id.tv_doctor_content).text = getString(R.string.content_privacy)
            }
        }
    }

}
