/*
 * Shows a vertical list with an inflated header row on top, filled with the five fixed strings "1"
 * to "5". initUI wires the layout manager, adapter and header into the RecyclerView, and initData
 * supplies the list. The companion's lanch starts the screen from any Context.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.CircleUserAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 圈子
 */
class CircleActivity:ViewModelActivity<BaseViewModel>(){

    /**
     * Created with the activity itself, so the same adapter instance is there for both initUI and
     * initData whichever runs first.
     */
    private val circleAdapter: CircleUserAdapter = CircleUserAdapter().apply {
        setOnItemClickListener { adapter, view, position ->

        }
    }

    override val layoutResId: Int = R.layout.activity_circle

    override fun setViewModel(): BaseViewModel {
        // Scoped to this activity through ViewModelProvider, so the same instance survives
        // configuration changes.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[BaseViewModel::class.java]
    }

    override fun initUI() {
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)

        rvCommon.adapter = circleAdapter

        circleAdapter.setHeaderView(createHeaderView())
    }

    override fun initData() {

        var list= mutableListOf<String>().apply {
            add("1")
            add("2")
            add("3")
            add("4")
            add("5")
        }

        circleAdapter.setNewInstance(list)

    }

    /**
     * 创建headerView
     */
    private fun createHeaderView():View{
        // With a null root, the layout_ attributes on the header XML's root view are not applied
        // at inflation.
        return layoutInflater.inflate(R.layout.item_circle_ac_header,null)
    }

    companion object{
        fun lanch(context: Context){
            context.startActivity(Intent(context,CircleActivity::class.java).singleTop())
        }
    }

}
