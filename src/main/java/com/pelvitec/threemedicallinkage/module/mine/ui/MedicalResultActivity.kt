/*
 * Shows the signed-in account's medical results in a list and lets the user narrow them by a start
 * and end date. The list header holds two date fields and a search button. Each date field opens
 * its own picker, and the picked date is stored as a bounded date-time string. The search button
 * sends the current range to the view model. The observer on medicalResultData then refills the
 * adapter when a query succeeds.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.MedicalResultAdapter
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class MedicalResultActivity : ViewModelActivity<MineViewModel>() {
    companion object {
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, MedicalResultActivity::class.java)))
        }
    }

    private var tv_pay_start: TextView? = null
    private var tv_pay_end: TextView? = null

    /**
     * Both bounds start as empty strings, so the first query from initData sends an empty range.
     * They change only when a picker accepts a date.
     */
    var dateStar: String = ""
    var dateEnd: String = ""


    private val timePickerDialog by lazy {
        TimePickerDialog(this, getString(R.string.choose_date), OnTimeSelectListener { date, v ->
            if (!CommonUtils.isBeforeNow(date)) {
                toast(getString(R.string.set_data))
                return@OnTimeSelectListener
            }
            // The start is set to the first second of the picked day and the end to the last
            // second, so the range includes both whole days. Picking the same day for both covers
            // that full day.
            dateStar = "${DateFormatUtils.formatWithYMD(date)} 00:00:00"
            tv_pay_start?.text =
                DateFormatUtils.formatWithYMD(date)
        })
    }

    private val timeEndDialog by lazy {
        TimePickerDialog(this, getString(R.string.choose_date), OnTimeSelectListener { date, v ->
            if (!CommonUtils.isBeforeNow(date)) {
                toast(getString(R.string.set_data))
                return@OnTimeSelectListener
            }
            dateEnd = "${DateFormatUtils.formatWithYMD(date)} 23:59:59"
            tv_pay_end?.text =
                DateFormatUtils.formatWithYMD(date)
        })
    }


    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(
            MineViewModel::class.java
        )
    }

    override fun initViewModel() {
        viewModel.medicalResultData.observe(this, Observer {
            // Every status goes to handlerResponseStatus, but only a success replaces the list.
            // Other statuses leave the old rows on screen.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the data of the first result entry is shown. A null anywhere along the
                // chain passes null to setNewInstance.
                mAdapter.setNewInstance(it.response?.result?.getOrNull(0)?.result?.data?.toMutableList())
            }
        })
    }

    override val layoutResId = R.layout.activity_medical_result

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            // Keeping the header visible next to the empty view lets the user change the dates and
            // search again when a query returns nothing.
            mAdapter.headerWithEmptyEnable = true
            mAdapter.addHeaderView(createHeaderView())
            mAdapter.setEmptyView(R.layout.item_common_empty)
        }
    }

    override fun initData() {
        viewModel.queryMedicalInsuranceSetEmpty(
            AccountManager.idCard,
            dateStar,
            dateEnd
        )
    }

    private val mAdapter = MedicalResultAdapter().apply {
        setOnItemClickListener { adapter, view, position ->

        }
    }


    private fun createHeaderView() =
        layoutInflater.inflate(R.layout.item_medical_pay_head, null).also {
            tv_pay_start = it.findViewById<View>(R.id.tv_pay_start) as TextView
            tv_pay_start?.setOnClickListener {
                timePickerDialog.build().show()

            }

            tv_pay_end = it.findViewById<View>(R.id.tv_pay_end) as TextView
            tv_pay_end?.setOnClickListener {
                timeEndDialog.build().show()
            }

            it.findViewById<TextView>(R.id.tv_pay_search).setOnClickListener {
                // The query runs only when isTimeValid accepts the current range. Otherwise the
                // click does nothing here.
                if (viewModel.isTimeValid(dateStar, dateEnd)) {
                    initData()
                }
            }
        }

}
