/*
 * Lists the user's insurance reimbursement records, which a date range chosen in the list header
 * can filter. initUI attaches the adapter and header, initData asks MineViewModel for records by
 * the account ID card and the current dateStar and dateEnd, and initViewModel renders whatever
 * queryInsureLiveData delivers. The header's two pickers set dateStar and dateEnd and their
 * labels. The header's search button runs initData again once isTimeValid accepts the pair. The
 * first query runs with both bounds still empty.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.MineMedicalListAdapter
import com.pelvitec.threemedicallinkage.module.mine.popup.TimePickerDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * @Describe: 医保报销单列表
 */
class MedicalListActivity : ViewModelActivity<MineViewModel>() {

    override val layoutResId: Int =
        R.layout.activity_health_list


    companion object {
        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(context, MedicalListActivity::class.java)
                )
            )
        }
    }

    /**
     * Query bounds sent as they are to queryMedicalList. They start empty and only the pickers set
     * them: the start is the formatted day plus 00:00:00 and the end is the formatted day plus
     * 23:59:59, so one chosen day covers the whole day.
     */
    var dateStar = ""
    var dateEnd = ""
    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.medical_list))
        findViewById<RecyclerView>(R.id.rvHealth).run {
            layoutManager = LinearLayoutManager(context)
            adapter = itemAdapter
        }
        this.itemAdapter.run {
            // Keeps the header visible while the empty view is shown, so the date filter stays
            // reachable after a search returns nothing.
            headerWithEmptyEnable = true
            setHeaderView(createHeaderView())
            setEmptyView(R.layout.item_common_empty)
        }
    }


    override fun initData() {
        viewModel.queryMedicalList(AccountManager.idCard, dateStar, dateEnd)
    }


    /**
     * Header labels kept so the picker callbacks can show the chosen day; they stay null until
     * createHeaderView runs from initUI.
     */
    private var tv_pay_start: TextView? = null
    private var tv_pay_end: TextView? = null
    private fun createHeaderView(): View {
        val headView =
            layoutInflater.inflate(R.layout.item_medical_pay_head, null)
         tv_pay_start = headView.findViewById<View>(R.id.tv_pay_start) as TextView
        tv_pay_start?.setOnClickListener {
            timePickerDialog.build().show()
        }
        tv_pay_end = headView.findViewById<View>(R.id.tv_pay_end) as TextView
        tv_pay_end?.setOnClickListener {
            timeEndDialog.build().show()
        }
        headView.findViewById<TextView>(R.id.tv_pay_search).setOnClickListener {
          // Only a pair that isTimeValid accepts starts a new query; otherwise the current list
          // stays as it is.
          if(viewModel.isTimeValid(dateStar,dateEnd)){
              initData()
          }
        }
        return headView
    }

    /** 开始时间 */
    private val timePickerDialog by lazy {
        // Built on the first tap of the start label and reused after that. A date that isBeforeNow
        // rejects leaves dateStar unchanged and shows a toast instead.
        TimePickerDialog(this, getString(R.string.choose_date), OnTimeSelectListener { date, view ->
            if (CommonUtils.isBeforeNow(date)) {
                dateStar = "${DateFormatUtils.formatWithYMD(date)} 00:00:00"
                tv_pay_start?.text = DateFormatUtils.formatWithYMD(date)
            } else toast(getString(R.string.set_data))

        })
    }

    /** 结束时间 */
    private val timeEndDialog by lazy {
        TimePickerDialog(this, getString(R.string.choose_date), OnTimeSelectListener { date, view ->
            if (CommonUtils.isBeforeNow(date)) {
                dateEnd = "${DateFormatUtils.formatWithYMD(date)} 23:59:59"
                tv_pay_end?.text = DateFormatUtils.formatWithYMD(date)
            } else toast(getString(R.string.set_data))

        })
    }


    override fun setViewModel(): MineViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MineViewModel::class.java)
    }

    private val itemAdapter = MineMedicalListAdapter()
    override fun initViewModel() {
        viewModel.queryInsureLiveData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Takes the data of the first result entry only; any null along the chain passes
                // null to setNewInstance.
                itemAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
            }
        }

    }
}
