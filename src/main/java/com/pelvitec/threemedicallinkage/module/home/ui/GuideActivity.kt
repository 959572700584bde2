/*
 * Shows the guide screen as a RecyclerView driven by a GuideAdapter that has a clickable header
 * and a fixed list of five items. The header's rl_guide_b view and every list row both open
 * GuideSelectActivity, so the content of a row does not change where a tap leads.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.GuideAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 导诊介绍
 */
class GuideActivity : ViewModelActivity<BaseViewModel>() {

    /**
     * The adapter is built when the activity object is constructed, so its click listener is
     * already set before initUI hands it to the RecyclerView.
     */
    private val guideAdapter = GuideAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val item = data[position]
            GuideSelectActivity.start(this@GuideActivity)
        }
    }

    override val layoutResId: Int = R.layout.activity_guide

    companion object {
        /**
         * This is the entry point for other screens. The intent is passed through singleTop before
         * it is started.
         */
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, GuideActivity::class.java)))
        }
    }

    /**
     * Supplies a plain BaseViewModel from an AndroidViewModelFactory, scoped to this activity.
     */
    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)

    override fun initUI() {
        //设置recycler_view的layoutManager
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = guideAdapter
            guideAdapter.setHeaderView(createHeaderView())
        }
    }

    override fun initData() {

        // The five strings "1" to "5" produce five rows below the header.
        guideAdapter.setNewInstance(mutableListOf<String>("1", "2", "3", "4", "5"))

    }

    private fun createHeaderView(): View {
        return layoutInflater.inflate(R.layout.item_guide_header, null).apply {
            findViewById<View>(R.id.rl_guide_b).setOnClickListener {
                GuideSelectActivity.start(this@GuideActivity)
            }
        }
    }
}
