/*
 * Lets the user pick a morning (上午) or afternoon (下午) slot and then opens SubscribeActivity with
 * item carrying the chosen time. initData fills mList with two SelectEntity rows and gives that
 * same list to the adapter. The adapter's click handler changes the selection flags. The confirm
 * button reads the selected row and writes CHANGEDTime on item before starting the next screen. A
 * RESULT_OK for COMMON_INTENT is passed back to the caller, and this screen closes.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.TimeSelectAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.DepDoctorData
import com.pelvitec.threemedicallinkage.module.home.entity.SelectEntity
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils.formatWithYMD
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils.isAfternoon
import com.pelvitec.threemedicallinkage.utils.singleTop
import java.util.Date

/**
 * Des: 预约
 */
class SubscribeNormalActivity : ViewModelActivity<BaseViewModel>() {

    companion object {
        fun start(context: Activity) {
            val intent = Intent(context, SubscribeNormalActivity::class.java)
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }


    //科室-医生信息
    private var item: DepDoctorData? = null

    val mList: MutableList<SelectEntity> = ArrayList()
    private val mAdapter: TimeSelectAdapter = TimeSelectAdapter().apply {
        // Every flag is cleared before the tapped row is set, so one row stays selected;
        // notifyDataSetChanged redraws all rows, because the old selection may be anywhere.
        setOnItemClickListener { _, _, position ->
            for (entity in mList) {
                entity.isSelect = false
            }
            mList[position].isSelect = true
            notifyDataSetChanged()
        }
    }

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application))[BaseViewModel::class.java]


    override val layoutResId: Int = R.layout.activity_subscribe_normal

    override fun initUI() {

        findViewById<RecyclerView>(R.id.ry_subscribe_normal).run {
            layoutManager = GridLayoutManager(this@SubscribeNormalActivity, 4)
            adapter = mAdapter
        }
        findViewById<TextView>(R.id.tv_subscribe_to).setOnClickListener {
            // If no row is selected the value stays empty, and it then takes the afternoon branch
            // below.
            var schedulingType = ""
            for (entity in mList) {
                if (entity.isSelect) {
                    schedulingType = entity.details.toString()
                }
            }
            item?.run {
                // Only the exact text 上午 gives 09:00; anything else gives 13:00. For example, a
                // CHANGED of D becomes D-09:00 or D-13:00.
                CHANGEDTime = if (schedulingType == "上午") {
                    "${item?.CHANGED}-09:00"
                } else {
                    "${item?.CHANGED}-13:00"
                }
            }
            SubscribeActivity.start(this, item)
        }
    }

    override fun initData() {

        // item is built here as a new DepDoctorData, not read from the intent.
        item = DepDoctorData()
        // Morning starts selected when isAfternoon() is false and CHANGED differs from
        // formatWithYMD(Date()); this branch hands over the list itself and returns early.
        if (!isAfternoon() && !item?.CHANGED?.equals(formatWithYMD(Date()))!!) { //上午，并且约的不是今天的号

            mList.add(SelectEntity("上午", true))
            mList.add(SelectEntity("下午", false))
            mAdapter.setNewInstance(mList)
            return

        } else if (!item?.CHANGED?.equals(formatWithYMD(Date()))!!) { //约的不是今天的号，默认上午
            mList.add(SelectEntity("上午", true))
            mList.add(SelectEntity("下午", false))
        } else { //约的是今天的号，默认下午
            // Afternoon starts selected only when CHANGED equals the formatWithYMD(Date()) string.
            mList.add(SelectEntity("上午", false))
            mList.add(SelectEntity("下午", true))
        }
        mAdapter.setNewInstance(mList)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            COMMON_INTENT -> {
                // Passing RESULT_OK up lets the screen that started this one with COMMON_INTENT
                // see success as well.
                setResult(RESULT_OK)
                finish()
            }
        }

    }


}
