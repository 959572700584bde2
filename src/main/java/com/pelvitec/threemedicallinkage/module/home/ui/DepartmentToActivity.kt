/*
 * Lists the doctors of one department of one organisation under a calendar row of dates, and
 * forwards a tapped doctor with the chosen date to SubscribeToActivity. The two codes arrive as
 * intent extras, are read in initUI and sent to HomeViewModel in initData. The deptDocData
 * observer then parses a JSON string from the response into DepDoctorEntity and fills the list.
 * The sevenDate list is shared: calendar taps mark one entry selected, and doctor taps read that
 * mark.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.gson.Gson
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DepartmentAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.DepDoctorEntity
import com.pelvitec.threemedicallinkage.module.home.entity.SevenDate
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.adapter.CalendarAdapter
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * description : 科室的
 */
class DepartmentToActivity : ViewModelActivity<HomeViewModel>() {
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )
            .get(HomeViewModel::class.java)
    }

    /**
     * The doctor list comes as JSON text in the first result entry. A null or empty text leaves
     * the adapter as it is, so the empty view stays.
     */
    override fun initViewModel() {
        viewModel.deptDocData.observe(this, {
            this.handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                val jsonData = it.response?.result?.get(0)?.result
                if ((jsonData?.length ?: 0) > 0) {
                    val departmentEntity = Gson().fromJson(
                        jsonData,
                        DepDoctorEntity::class.java
                    )
                    mAdapter.setNewInstance(departmentEntity.data.toMutableList())
                }
            }
        })
    }

    companion object {
        /**
         * Starting for a result under COMMON_INTENT is what lets onActivityResult react to the
         * next screen.
         */
        fun start(context: Activity, orgCode: String, deptCode: String) {
            val intent = Intent(context, DepartmentToActivity::class.java).apply {
                putExtra("common_key", orgCode)
                putExtra("common_info", deptCode)
            }
            context.startActivityForResult(singleTop(intent), COMMON_INTENT)
        }
    }

    private var orgCode: String? = null
    private var deptCode: String? = null
    /**
     * createHeaderView replaces this list. Both click listeners read the property when tapped, so
     * they see the new list.
     */
    private var sevenDate = arrayListOf<SevenDate>()

    override val layoutResId: Int = R.layout.activity_department_to

    override fun initUI() {
        orgCode = intent.getStringExtra("common_key")
        deptCode = intent.getStringExtra("common_info")
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            mAdapter.apply {
                // Keeps the calendar header visible while the empty view is shown.
                headerWithEmptyEnable = true
                setHeaderView(createHeaderView())
                setEmptyView(R.layout.item_common_empty)
            }
        }
    }

    override fun initData() {
        // A missing extra becomes the text "null" here, because toString() on a null String? gives
        // that.
        viewModel.queryDoctorInfo(orgCode.toString(), deptCode.toString())
    }

    /**
     * This adapter is built during construction, before initUI attaches it. The codes are only
     * read on a click, by which time initUI has set them.
     */
    private val mAdapter = DepartmentAdapter().apply {
        //条目的点击
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val depDoctorData =
                    this@apply.data[position]
                depDoctorData.orgCode = orgCode
                depDoctorData.deptCodes = deptCode
                // If no date is selected, CHANGED keeps the value the entity already had.
                for ((index, value) in sevenDate.withIndex()) {
                    if (value.isSelect) depDoctorData.CHANGED =
                        sevenDate[index].getStringOfDate()
                }
                SubscribeToActivity.start(this@DepartmentToActivity, depDoctorData)
            }
        })
    }

    private fun createHeaderView(): View {
        val headerView = layoutInflater.inflate(R.layout.item_department_header, null)
        headerView.findViewById<RecyclerView>(R.id.recycle_calendar).apply {
            layoutManager = GridLayoutManager(context, 7)
            adapter = mCalendarAdapter
        }
        sevenDate = DateFormatUtils.getDateForFuture()
        mCalendarAdapter.setNewInstance(sevenDate)
        return headerView
    }


    private val mCalendarAdapter = CalendarAdapter().apply {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Clearing every date first leaves at most one selected. For example, tapping 3
                // after 1 leaves only index 3 set, and notifyDataSetChanged redraws each cell from
                // those flags.
                for ((index, _) in sevenDate.withIndex()) {
                    sevenDate[index].isSelect = false
                }
                sevenDate[position].isSelect = true
                view.isSelected = true
                this@apply.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code leaves this screen open.
        if (resultCode != RESULT_OK) return
        when (requestCode) {
            COMMON_INTENT
            -> {
                // Passes RESULT_OK back to whichever screen started this one.
                setResult(RESULT_OK)
                finish()
            }
        }
    }

}
