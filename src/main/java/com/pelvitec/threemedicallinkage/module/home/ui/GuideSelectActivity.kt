/*
 * Shows the guide selection screen from activity_guide_select. GuideActivity opens it from both
 * its header and its rows, and it sets up no views or data of its own.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 导诊介绍
 */
class GuideSelectActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int = R.layout.activity_guide_select

    companion object {
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, GuideSelectActivity::class.java)))
        }
    }

    /**
     * Supplies a plain BaseViewModel from an AndroidViewModelFactory, scoped to this activity and
     * holding no state specific to this screen.
     */
    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)

    override fun initUI() {}

    override fun initData() {
    }

}
