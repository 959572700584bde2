/*
 * Shows either a paged doctor list or a prescription list, chosen by the "common_key" argument: 0
 * picks doctors and any other value picks prescriptions. initUI reads that argument, binds the
 * views and attaches the matching adapter. initData sends the matching view model query, and
 * onRefresh and onLoadMore change pageIndex before calling it again. Both live-data observers are
 * registered whatever the index, and both close the shared refresh layout's animations before
 * filling their adapter.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DoctorAdapter
import com.pelvitec.threemedicallinkage.module.home.adapter.PrescriptionAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel

class PrescriptionFragment : ViewModelFragment<HomeViewModel>(), OnRefreshListener,
    OnLoadMoreListener {


    /**
     * Set from the arguments in initUI and read by initData, so it must be set before the first
     * query runs.
     */
    private var index = 0

    /**
     * The page number sent to queryFamousDoctor as a string. It is set to 1 on refresh, increased
     * on load more and stepped back when a load fails. The prescription query ignores it.
     */
    private var pageIndex = 1

    private lateinit var smRefreshLayout: SmartRefreshLayout
    private lateinit var rvCommon: RecyclerView

    /**
     * data[i] is the adapter's current list, so a click opens the detail screen with the key of
     * the row that was tapped.
     */
    private val mAdapter = PrescriptionAdapter().apply {
        setOnItemClickListener { _, _, i ->
            val prescriptionData = data[i]
            PrescriptionDtActivity.start(requireContext(),prescriptionData.T_BASE_INSPECTION_PRESCRIPTION_GKEY)
        }
    }

    private val doctorAdapter = DoctorAdapter().apply {
        setOnItemClickListener { _, _, i ->
            val famousData = data[i]
            DoctorDetailActivity.start(requireContext(),famousData.T_BASE_FAMOUS_DOCTOR_GKEY)
        }
    }

    override fun initViewModel() {
        viewModel.queryInspectionData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    smRefreshLayout.finishRefresh(true)
                    smRefreshLayout.finishLoadMore(true)
                    // The prescription query sends no page, so each result replaces the whole
                    // list, even after a load more. A null anywhere in the chain clears the list.
                    mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                }
                HttpResponseStatus.Status.FAILURE -> {
                    smRefreshLayout.finishRefresh(false)
                    smRefreshLayout.finishLoadMore(false)
                }
                else -> {}
            }
        })
        viewModel.queryFamousData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    smRefreshLayout.finishRefresh(true)
                    smRefreshLayout.finishLoadMore(true)
                    // the first page replaces the list, later pages are appended
                    if(pageIndex==1){
                        doctorAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                    }else{
                        doctorAdapter.addData(it.response?.result?.get(0)?.result?.data?:ArrayList())
                    }
                }
                HttpResponseStatus.Status.FAILURE -> {
                    smRefreshLayout.finishRefresh(false)
                    smRefreshLayout.finishLoadMore(false)
                    // Undoes the increment from onLoadMore so the same page is asked for again.
                    // For example, if page 3 fails, pageIndex drops back to 2 and the next load
                    // more requests 3 again.
                    if (pageIndex > 1) pageIndex--
                }
                else -> {}
            }
        })
    }

    override val layoutResId = R.layout.fragment_medical_item

    override fun setViewModel() =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(HomeViewModel::class.java)

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // The non-null assertion throws if the fragment has no arguments bundle; newInstance
        // always supplies one.
        index = arguments?.getInt("common_key", 0)!!
        smRefreshLayout = view.findViewById(R.id.smRefreshLayout)
        rvCommon = view.findViewById(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = if (index == 0) doctorAdapter else mAdapter
        smRefreshLayout.setOnRefreshListener(this)
        smRefreshLayout.setOnLoadMoreListener(this)
    }

    override fun initData() {
        if (index == 0) {
            // The first two filters are sent empty, so only the page number narrows this query.
            viewModel.queryFamousDoctor("", "", pageIndex.toString())
        } else {
            viewModel.queryInspectionPrescription("")
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 makes the observer replace the doctor list instead of appending to
        // it.
        pageIndex = 1
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        pageIndex += 1
        initData()
    }

    companion object {
        /**
         * The index passed here becomes "common_key", the value that initUI later reads to choose
         * the list.
         */
        fun newInstance(index:Int) =PrescriptionFragment().apply {
                arguments = Bundle().apply {
                    putInt("common_key", index)
                }
            }
    }
}
