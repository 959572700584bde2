/*
 * Runs one search screen for four kinds of content, chosen by the integer that start passes in the
 * intent. That integer picks which of four adapters drives the shared list and which HomeViewModel
 * query the search button fires. Results come back through four LiveData observers, and each
 * observer fills only its own adapter. Tapping a row opens the matching detail screen with the
 * tapped item or its key. initData reads the types value that initUI stores, so it depends on
 * initUI having run first.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.CircleAdapter
import com.pelvitec.threemedicallinkage.module.circle.ui.CircleDetailActivity
import com.pelvitec.threemedicallinkage.module.home.adapter.DailyAdapter
import com.pelvitec.threemedicallinkage.module.home.adapter.DoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.adapter.PrescriptionAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class SearchActivity:ViewModelActivity<HomeViewModel>() {

    /**
     * Holds 0 to 3 as listed on start, and is 0 until initUI copies the extra in. Any other value
     * attaches no adapter and makes the search button do nothing.
     */
    var types: Int? = 0

    private val dailyAdapter = DailyAdapter().apply {
        setOnItemClickListener { _, _, position ->
            val data = data[position]
            DailyDetailActivity.start(this@SearchActivity,data)
        }
    }

    private val prescriptionAdapter = PrescriptionAdapter().apply {
        setOnItemClickListener{_, _, position ->
            val data = data[position]
            // Only the prescription key is passed here, while the daily adapter passes the whole
            // item.
            PrescriptionDtActivity.start(this@SearchActivity,data.T_BASE_INSPECTION_PRESCRIPTION_GKEY)
        }
    }

    private val circleAdapter = CircleAdapter().apply {
        setOnItemClickListener{_, _, position ->
            val data = data[position]
            CircleDetailActivity.start(this@SearchActivity,data.T_BASE_CIRCLE_INFO_GKEY)
        }
    }

    private val doctorAdapter = DoctorAdapter().apply {
        setOnItemClickListener{_, _, position ->
            val data = data[position]
            DoctorDetailActivity.start(this@SearchActivity,data.T_BASE_FAMOUS_DOCTOR_GKEY)
        }
    }

    /**
     * viewModel 处理
     */
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[HomeViewModel::class.java]
    }

    override fun initViewModel() {
        viewModel.queryDailyData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // The list comes from the data of the first entry in result. A null anywhere
                    // in the chain hands null to setNewInstance. Any status other than SUCCESS is
                    // ignored, so the earlier results stay on screen.
                    dailyAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                }

                else -> {}
            }
        }
        // The other three observers follow the same pattern, each feeding only its own adapter.
        viewModel.queryInspectionData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    prescriptionAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                }

                else -> {}
            }
        }
        viewModel.circleData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    circleAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                }

                else -> {}
            }
        }
        viewModel.queryFamousData.observe(this) {
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    doctorAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                }

                else -> {}
            }
        }
    }

    override val layoutResId: Int = R.layout.activity_search

    override fun initUI() {
        // A missing extra reads as 0, so the screen falls back to the daily search.
        intent.getIntExtra("common_info",0).let {
            types = it
        }
        // The layout manager is set once here, and initData later supplies whichever adapter
        // matches types.
        findViewById<RecyclerView>(R.id.rvCommon).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            when (types) {
                // Each branch reads the field's text at tap time, so an empty field still sends a
                // query.
                0 -> viewModel.queryDailyProtection(findViewById<EditText>(R.id.etSearch).text.toString())
                1 -> viewModel.queryInspectionPrescription(findViewById<EditText>(R.id.etSearch).text.toString())
                2 -> viewModel.queryCircleInfo(findViewById<EditText>(R.id.etSearch).text.toString())
                // The doctor query takes two more arguments, which are always passed as an empty
                // string and "1".
                3 -> viewModel.queryFamousDoctor(
                    findViewById<EditText>(R.id.etSearch).text.toString(),
                    "",
                    "1"
                )
            }
        }
    }

    override fun initData() {
        // Only the adapter matching types is attached and given the shared empty layout. The other
        // three stay detached even though their observers still run.
        when (types) {
            0 -> {
                findViewById<RecyclerView>(R.id.rvCommon).adapter = dailyAdapter
                dailyAdapter.setEmptyView(R.layout.item_common_empty)
            }
            1 -> {
                findViewById<RecyclerView>(R.id.rvCommon).adapter = prescriptionAdapter
                prescriptionAdapter.setEmptyView(R.layout.item_common_empty)
            }
            2 -> {
                findViewById<RecyclerView>(R.id.rvCommon).adapter = circleAdapter
                circleAdapter.setEmptyView(R.layout.item_common_empty)
            }
            3 -> {
                findViewById<RecyclerView>(R.id.rvCommon).adapter = doctorAdapter
                doctorAdapter.setEmptyView(R.layout.item_common_empty)
            }
        }
    }

    companion object {

        /**
         * type: 0-日间防护；1-医学检查处方；2-疾病圈；3-名老中医
         */
        fun start(context: Context, type: Int) {
            // The type is stored under "common_info", the same key initUI reads, and the intent is
            // passed through singleTop before launch.
            context.startActivity(singleTop(Intent(context, SearchActivity::class.java).putExtra("common_info",type)))
        }
    }
}
