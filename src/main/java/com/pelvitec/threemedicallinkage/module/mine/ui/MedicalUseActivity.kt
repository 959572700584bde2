/*
 * Lists the signed-in account's medical insurance usage records and lets the user filter them by a
 * paid-date range. A header inside the adapter holds start and end date labels and a search
 * button. Each label opens a date picker that writes a date string into dateStar or dateEnd.
 * Search checks the two dates with the view model, then initData queries by AccountManager.idCard
 * and both dates. The reply arrives through medicalUseData and replaces the list, and tapping a
 * row opens MedicalUseDtActivity for that record.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.MedicalUseAdapter
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

import java.util.Date

/**
 * @Description  医保使用记录
 */
class MedicalUseActivity : ViewModelActivity<MineViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, MedicalUseActivity::class.java)))
        }
    }

    private val mAdapter: MedicalUseAdapter = MedicalUseAdapter().apply {
        setOnItemClickListener{ _, _, position ->
            val item = data[position]
            MedicalUseDtActivity.start(this@MedicalUseActivity, item)
        }
    }

    private var tv_pay_start: TextView? = null
    private var tv_pay_end: TextView? = null
    /**
     * Both bounds start empty and change only when a picked date passes the past-date check; they
     * keep their last values across searches.
     */
    var dateStar: String = ""
    var dateEnd: String = ""

    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MineViewModel::class.java)
    }

    override fun initViewModel() {
        // Every status goes to the shared handler first, but only SUCCESS touches the list, so a
        // failed query leaves the previous rows on screen.
        viewModel.medicalUseData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            when(it.status){
                HttpResponseStatus.Status.SUCCESS -> {
                    // Only the data of the first element of the outer result list is shown; any
                    // further elements are ignored.
                    mAdapter.setNewInstance(it.response?.result?.getOrNull(0)?.result?.data?.toMutableList())
                }
                else -> {
                }
            }
        })
    }

    override val layoutResId: Int = R.layout.activity_medical_use

    override fun initUI() {
        val rvList = findViewById<RecyclerView>(R.id.rvCommon)
        rvList.layoutManager = LinearLayoutManager(rvList.context)
        rvList.adapter = mAdapter
        // Keeps the header, with its date controls and search button, visible while the empty view
        // shows, so the user can still search again after an empty result.
        mAdapter.headerWithEmptyEnable = true
        mAdapter.addHeaderView(createHeaderView())

        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    /**
     * Built on first tap and then reused. A date that is not before now is rejected with a toast
     * and leaves dateStar unchanged. An accepted day is stored with 00:00:00 so the range starts
     * at the beginning of that day, while the label shows the day alone.
     */
    private val timePickerDialog: TimePickerDialog by lazy {
        TimePickerDialog(this, getString(R.string.choose_date), { date: Date, _:View? ->
            if(CommonUtils.isBeforeNow(date)){
                dateStar = "${DateFormatUtils.formatWithYMD(date)} 00:00:00"
                tv_pay_start?.text = DateFormatUtils.formatWithYMD(date)
            } else {
                toast(getString(R.string.set_data))
            }
        })
    }

    /**
     * Uses the same check as the start picker, but appends 23:59:59 so records from the whole end
     * day fall inside the range.
     */
    private val timeEndDialog: TimePickerDialog by lazy {
        TimePickerDialog(this, getString(R.string.choose_date), { date: Date, _:View? ->
            if(CommonUtils.isBeforeNow(date)){
                dateEnd = "${DateFormatUtils.formatWithYMD(date)} 23:59:59"
                tv_pay_end?.text = DateFormatUtils.formatWithYMD(date)
            } else {
                toast(getString(R.string.set_data))
            }
        })
    }

    private fun createHeaderView(): View {
        val headerView = layoutInflater.inflate(R.layout.item_medical_pay_head, null)
        tv_pay_start = headerView.findViewById(R.id.tv_pay_start) as TextView
        tv_pay_start?.setOnClickListener {
            //日期选择
            timePickerDialog.build().show()
        }
        tv_pay_end = headerView.findViewById(R.id.tv_pay_end) as TextView
        tv_pay_end?.setOnClickListener {
            //日期选择
            timeEndDialog.build().show()
        }


        headerView.findViewById<TextView>(R.id.tv_pay_search).setOnClickListener {
            // Nothing is queried while isTimeValid rejects the pair, and the list keeps its
            // current rows.
            if (viewModel.isTimeValid(dateStar, dateEnd)) {
                initData()
            }
        }
        return headerView
    }

    override fun initData() {
        viewModel.queryMedicalInsurance(AccountManager.idCard, dateStar, dateEnd)
    }
}
