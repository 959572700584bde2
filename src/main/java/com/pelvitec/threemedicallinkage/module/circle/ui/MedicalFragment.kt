/*
 * Shows a tab strip and a pager of category pages built from a dictionary list that is fetched
 * through a CircleViewModel shared with the host activity. initData asks the view model for that
 * list. The observer on medicalHeadData handles a successful, non-empty result by flattening the
 * nested lists into tabList and then calling setMedicalHead, which ties the TabLayout and
 * ViewPager2 together. Tab titles read tabList by position, and pages read requestResult.flatten()
 * by the same position, so both must keep the same flattened order.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.entity.DictionaryResult
import com.pelvitec.threemedicallinkage.module.circle.vm.CircleViewModel

class MedicalFragment : ViewModelFragment<CircleViewModel>() {
    /**
     * Code names of every dictionary entry in flattened order; index i is both the title of tab i
     * and the entry behind page i.
     */
    val tabList = ArrayList<String>()
    /**
     * Nested result kept as received; pages flatten it whenever they are created.
     */
    var requestResult: List<List<DictionaryResult>> = ArrayList()
    override fun setViewModel(): CircleViewModel {
        val viewModelProvider = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        // Scoped to the activity, so this fragment and other fragments of the same activity get
        // the same CircleViewModel instance.
        return ViewModelProvider(requireActivity(), viewModelProvider).get(CircleViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.fragment_medical

    override fun initViewModel() {
        super.initViewModel()
        viewModel.medicalHeadData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status==HttpResponseStatus.Status.SUCCESS){
                // An empty result leaves the tabs already shown untouched.
                if (it.response?.result!!.size>0){
                    requestResult=it.response?.result!!
                    // Cleared before refilling so a repeated success does not duplicate titles;
                    // for example [[a,b],[c]] gives tabList [a,b,c].
                    tabList.clear()
                    for (listData:List<DictionaryResult> in requestResult){
                        for (list: DictionaryResult in listData)
                            tabList.add(list.codeName)
                    }
                    setMedicalHead()
                }
            }
        })
    }

    override fun initData() {
        viewModel.selectCodeDictionaryList()
    }

    private fun setMedicalHead(){
        requireView().findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicator(R.drawable.indicator_tab_order)
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
                // Removing the custom view returns the tab to its plain text title.
                p0?.customView =null
            }

            override fun onTabSelected(p0: TabLayout.Tab?) {
                if (p0==null) return
                // Only the selected tab gets this inflated layout, showing the same title as its
                // plain text.
                val view = layoutInflater.inflate(R.layout.item_order_tab_selected, null)
                val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
                tvTitle.text = tabList[p0.position]
                p0.customView = view
            }

        })
        requireView().findViewById<ViewPager2>(R.id.viewPager2).adapter = object : FragmentStateAdapter(this) {
            // The page count follows tabList, which has one name per flattened entry.
            override fun getItemCount(): Int = tabList.size

            // Position indexes the flattened list, so position 2 of [[a,b],[c]] opens the page for
            // c.
            override fun createFragment(position: Int): Fragment = MedicalItemFragment
                .newInstance(requestResult.flatten()[position])
        }
        // Attached after the pager's adapter is set, because the mediator needs an adapter when it
        // attaches.
        TabLayoutMediator(requireView().findViewById(R.id.tabLayout), requireView().findViewById(R.id.viewPager2), object :
            TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(p0: TabLayout.Tab, p1: Int) {
                p0.text=tabList[p1]
            }

        }).attach()
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
    }
}
