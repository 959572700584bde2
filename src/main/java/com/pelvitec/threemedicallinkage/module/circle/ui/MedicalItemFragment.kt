/*
 * Shows a paged list of records for one dictionary entry, with pull-to-refresh and load-more.
 * newInstance stores the entry in the arguments, initUI reads it back, and initData sends
 * pageIndex plus the entry's codeValue and codeName to queryMedicalInsuranceColumn. onRefresh and
 * onLoadMore change pageIndex before calling initData. The medicalData observer uses that same
 * pageIndex to decide whether the response replaces the list or is appended. On failure the
 * observer steps the page back.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.MedicalAdapter
import com.pelvitec.threemedicallinkage.module.circle.entity.DictionaryResult
import com.pelvitec.threemedicallinkage.module.circle.entity.MedicalData
import com.pelvitec.threemedicallinkage.module.circle.vm.CircleViewModel
import com.pelvitec.threemedicallinkage.module.home.ui.DailyDetailActivity

class MedicalItemFragment : ViewModelFragment<CircleViewModel>(),
    OnRefreshListener,OnLoadMoreListener{
    private var dictionaryResult:DictionaryResult?=null
    private val mAdapter by lazy {
        MedicalAdapter().apply {
            //添加监听
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // data is the adapter's current list, so the position maps to the row that was
                    // tapped.
                    val medicalData=data[position]
                    DailyDetailActivity.start(requireContext(),medicalData)
                }
            })
        }
    }
    /**
     * A 1-based page number; page 1 means the next response replaces the list, and any higher page
     * means it is appended.
     */
    private var pageIndex = 1


    companion object {
        fun newInstance(index: DictionaryResult): MedicalItemFragment {
            val fragment = MedicalItemFragment()
            val arguments = Bundle()
            // Stored as a Serializable under the key that initUI reads back.
            arguments.putSerializable("common_key", index)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun setViewModel(): CircleViewModel {
        val viewModelProvider = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        // Scoped to this fragment, unlike the parent's view model, so each tab gets its own
        // medicalData stream.
        return ViewModelProvider(this, viewModelProvider).get(CircleViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.medicalData.observe(this, Observer {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status==HttpResponseStatus.Status.SUCCESS){
                // Both animations are ended because the observer cannot tell whether a refresh or
                // a load-more started the request.
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh(true)
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore(true)
                if (pageIndex == 1) {
                    // The records sit in the first element of the outer result.
                    mAdapter.setNewInstance(it.response?.result?.get(0)?.result?.data?.toMutableList())
                } else {
                    // Missing data becomes an empty list, so nothing is appended.
                    mAdapter.addData(it.response?.result?.get(0)?.result?.data?: ArrayList<MedicalData>())
                }

            }else if (it.status==HttpResponseStatus.Status.FAILURE){
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).finishLoadMore(false)
                // Undoes the increment from onLoadMore so the next attempt asks for the same page;
                // for example, if page 3 fails, pageIndex returns to 2 and the next load-more asks
                // for 3 again.
                if (pageIndex > 1) pageIndex--

            }
        })
    }



    override val layoutResId: Int = R.layout.fragment_medical_item

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Null when no arguments were set; initData then sends empty strings for both values.
        dictionaryResult= arguments?.getSerializable("common_key") as DictionaryResult?

        requireView().findViewById<RecyclerView>(R.id.rvCommon).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAdapter
        }

        //设置上拉加载监听
        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).setOnLoadMoreListener(this)
    }

    override fun initData() {
        viewModel.
        queryMedicalInsuranceColumn(pageIndex.toString(),dictionaryResult?.codeValue?:"",dictionaryResult?.codeName?:"")
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes the observer replace the list instead of appending.
        pageIndex=1
        initData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Incremented before the request so that initData asks for the next page.
        pageIndex++
        initData()
    }
}
