/*
 * Shows only a title bar whose text is the "title_name" extra given to start. It loads no data, so
 * it needs only the plain BaseViewModel and leaves initData empty.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

class TestInfoActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int = R.layout.activity_test_info

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)

    override fun initUI() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        // getStringExtra returns null when start was bypassed and the extra is missing.
        titleBar.setTitleTextContent(intent.getStringExtra(TITLE_NAME))
    }

    override fun initData() {

    }

    companion object {
        /**
         * start and initUI both read this key, so changing it keeps them in step.
         */
        private var TITLE_NAME = "title_name"

        fun start(context: Context, title: String) {
            val intent = Intent(context, TestInfoActivity::class.java)
                .putExtra(TITLE_NAME, title)
            context.startActivity(intent.singleTop())
        }
    }

}
