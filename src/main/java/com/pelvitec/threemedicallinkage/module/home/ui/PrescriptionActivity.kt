/*
 * Shows prescriptions on two swipeable pages, with a tab strip linked to a ViewPager2 through
 * TabLayoutMediator; each page is a PrescriptionFragment built from its position. tabList sets the
 * page count, the tab labels and the title text, so its order decides what each position means.
 * When a tab is selected, its position is saved in tabPosition, the tab gets a custom highlighted
 * view and the title bar is retitled. The title bar's right action reads tabPosition to choose the
 * mode it passes to SearchActivity.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop
import androidx.viewpager2.widget.ViewPager2
import com.pelvitec.lib.widget.TitleBar

/**
 * 处方单 主活动页
 */

class PrescriptionActivity : ViewModelActivity<HomeViewModel>() {

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[HomeViewModel::class.java]
    }

    /**
     * Index 0 is the doctor page and index 1 the prescription page; getItemCount and every label
     * read this array, so adding an entry adds a page.
     */
    val tabList = arrayOf(
        R.string.item_head_doctor,
        R.string.item_head_pres
    )

    /**
     * Written only in onTabSelected; it starts at 0 to match the first page shown.
     */
    private var tabPosition = 0

    override val layoutResId: Int = R.layout.activity_prescription

    override fun initUI() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)

        titleBar.setRightClickListener {
            //搜索
            when(tabPosition){
                // Position 0 opens search with mode 3; every other position uses mode 1.
                0 -> SearchActivity.start(this,3)
                else -> SearchActivity.start(this,1)
            }
        }

        tabLayout.setSelectedTabIndicator(R.drawable.indicator_tab_order)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view lets the tab go back to the plain text label set by the
                // mediator.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab ?: return
                tabPosition = tab.position
                // Each selection inflates a new view, and the label is copied into it from
                // tabList.
                val customTab = layoutInflater.inflate(R.layout.item_order_tab_selected, null)
                val textTab: TextView = customTab.findViewById(R.id.tvTitle)
                textTab.text = getString(tabList[tab.position])
                tab.customView = customTab
                // The title always follows the selected tab, for example position 1 shows the
                // item_head_pres string.
                titleBar.setTitleTextContent(getString(tabList[tab.position]))
            }
        })

        viewPager2.adapter = object : FragmentStateAdapter(this) {
            //获取数量
            override fun getItemCount(): Int = tabList.size

            //创建fragment
            override fun createFragment(position: Int): Fragment =
                    PrescriptionFragment.newInstance(position)
        }

        // attach() builds one tab per adapter item and labels it from tabList, so the adapter must
        // be set first or the mediator fails at attach time.
        TabLayoutMediator(tabLayout, viewPager2) { tab, position ->
            tab.text = getString(tabList[position])
        }.attach()
    }

    override fun initData() {
    }

    companion object {

        /**
         * The intent has no extras and goes through singleTop before it is started.
         */
        fun start(context: Context) {
            val intent = Intent(context, PrescriptionActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }
}
