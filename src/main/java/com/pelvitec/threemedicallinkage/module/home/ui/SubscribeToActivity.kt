/*
 * Shows a doctor's details from a DepDoctorData passed in the intent, lets the user pick a morning
 * or afternoon slot, and then opens SubscribeActivity. initUI reads item from the extra and sets
 * up the grid and the confirm button. initData then fills mList, the adapter and the text views
 * from item, so it relies on initUI having run first. The first confirm tap only shows
 * NoticePopupWindow; its callback sets position to 1, and later taps write CHANGEDTime and move
 * on. A RESULT_OK on COMMON_INTENT is passed up, and this screen closes.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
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
import com.pelvitec.threemedicallinkage.module.home.popup.NoticePopupWindow
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils.formatWithYMD
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils.isAfternoon
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop
import java.util.Date

/**
 * Des: 预约详情
 */
class SubscribeToActivity : ViewModelActivity<BaseViewModel>() {

    companion object {

        fun start(context: Activity, item: DepDoctorData) {
            // The record travels under the common_info key, which initUI reads back with
            // getSerializableExtra.
            val intent = Intent(context, SubscribeToActivity::class.java)
                .putExtra("common_info", item)
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }

    //科室-医生信息
    var item: DepDoctorData? = null

    val mList: MutableList<SelectEntity> = ArrayList()
    /**
     * CHANGEDTime is only written while this is empty, and it starts empty.
     */
    private var nowData = ""
    private val mAdapter: TimeSelectAdapter = TimeSelectAdapter().apply {
        setOnItemClickListener { _, _, position ->

            if (isAfternoon() && item?.CHANGED?.equals(formatWithYMD(Date()))!!) {
                // When isAfternoon() is true and CHANGED equals today's formatWithYMD string, any
                // tap is refused, so the afternoon default from initData stays selected.
                toast("不可以预约之前时间")
                return@setOnItemClickListener
            }


            // Clearing all flags before setting the tapped row keeps a single selection.
            for (entity in mList) {
                entity.isSelect = false
            }
            mList[position].isSelect = true
            notifyDataSetChanged()
        }
    }

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application))[BaseViewModel::class.java]


    override val layoutResId: Int = R.layout.activity_subscribe_to

    override fun initUI() {

        // The cast gives null when the extra is missing.
        item = intent.getSerializableExtra("common_info") as DepDoctorData?


        findViewById<RecyclerView>(R.id.ry_subscribe_to).run {
            layoutManager = GridLayoutManager(this@SubscribeToActivity, 4)
            adapter = mAdapter
        }

        findViewById<TextView>(R.id.tv_subscribe_to).setOnClickListener {
            // position 0 means the notice popup has not been accepted yet, so the tap shows it
            // instead of booking.
            if (position == 0) {
                noticePopupWindow.showPopupWindow()
                return@setOnClickListener
            }
            // If no row is selected, the empty value falls to the 13:00:00 branch.
            var schedulingType = ""
            for (entity in mList) {
                if (entity.isSelect) {
                    schedulingType = entity.details.toString()
                }
            }

            if (TextUtils.isEmpty(nowData)) {
                item?.run {
                    // Only 上午 gives 09:00:00; for example, a CHANGED of D becomes D 09:00:00 or D
                    // 13:00:00, with a space rather than the dash used by SubscribeNormalActivity.
                    CHANGEDTime = if (schedulingType == "上午") {
                        "${item?.CHANGED} 09:00:00"
                    } else {
                        "${item?.CHANGED} 13:00:00"
                    }
                }
            }
            SubscribeActivity.start(this, item)
        }


    }

    override fun initData() {
        // An empty string is passed when PHOTO is null.
        ImageUtils.loadCircleImage(this, findViewById<ImageView>(R.id.imgAvatar), item?.PHOTO ?: "")
        // Morning starts selected unless CHANGED equals today's formatWithYMD string; the first
        // two branches build the same list.
        if (!isAfternoon() && !item?.CHANGED?.equals(formatWithYMD(Date()))!!) { //上午，并且约的不是今天的号
            mList.add(SelectEntity("上午", true))
            mList.add(SelectEntity("下午", false))
        } else if (!item?.CHANGED?.equals(formatWithYMD(Date()))!!) { //约的不是今天的号，默认上午
            mList.add(SelectEntity("上午", true))
            mList.add(SelectEntity("下午", false))
        } else { //约的是今天的号，默认下午
            mList.add(SelectEntity("上午", false))
            mList.add(SelectEntity("下午", true))
        }

        mAdapter.setNewInstance(mList)

        // Each text view falls back to R.string.no_yet when its field is null or empty.
        findViewById<TextView>(R.id.tv_item_name).text =
            if (TextUtils.isEmpty(item?.DOCTOR_NAME)) getString(R.string.no_yet) else item?.DOCTOR_NAME
        findViewById<TextView>(R.id.tv_item_job).text =
            if (TextUtils.isEmpty(item?.DEPT_NAME)) getString(R.string.no_yet) else item?.DEPT_NAME

        findViewById<TextView>(R.id.tv_good_at).text =
            if (TextUtils.isEmpty(item?.MEDICAL_NAME)) getString(R.string.no_yet) else item?.MEDICAL_NAME

        findViewById<TextView>(R.id.tv_doctor_introduce).text =
            if (TextUtils.isEmpty(item?.ABOUT)) getString(R.string.no_yet) else item?.ABOUT

        findViewById<TextView>(R.id.tv_doctor_good).text =
            if (TextUtils.isEmpty(item?.GOOD_AT)) getString(R.string.no_yet) else item?.GOOD_AT

    }

    var position = 0
    /**
     * The popup is built on the first confirm tap that needs it, and its callback opens the gate
     * checked in the confirm handler.
     */
    private val noticePopupWindow by lazy {
        NoticePopupWindow(this) { //选择了
            position = 1
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves this screen open.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            COMMON_INTENT -> {
                // Setting RESULT_OK here lets the caller that started this screen with
                // COMMON_INTENT close as well.
                setResult(RESULT_OK)
                finish()
            }
        }
    }


}
