/*
 * Lists the departments for a key passed in the Intent, in a two-column grid. initData asks
 * HomeViewModel.queryDeptInfo for them, and initViewModel observes deptInfoData, parses the JSON
 * string in the first result item with Gson and hands its data list to the adapter. Tapping a
 * department opens DepartmentToActivity with this screen's key and the chosen department's key.
 * When a child activity returns RESULT_OK under COMMON_INTENT, this screen also reports RESULT_OK
 * and closes, so success travels back to its own caller.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.google.gson.Gson
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.DepInfoAdapter
import com.pelvitec.threemedicallinkage.module.home.entity.DepInfoEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

import androidx.recyclerview.widget.RecyclerView

class DepartmentActivity : ViewModelActivity<HomeViewModel>() {
    var gkey :String?= null
    private val rvCommon: RecyclerView get() = findViewById(R.id.rvCommon)
    companion object {
        fun start(context: Activity, key: String) {
            val intent = Intent(context, DepartmentActivity::class.java).putExtra("common_info", key)
            // Starting for result under COMMON_INTENT lets the launching activity learn, in
            // onActivityResult, when this screen finishes with RESULT_OK.
            context.startActivityForResult(singleTop(intent),COMMON_INTENT)
        }
    }

    private val mAdapter: DepInfoAdapter =
        DepInfoAdapter().apply {
            setOnItemClickListener { _, _, position ->
                    val data = data[position]
                    DepartmentToActivity.start(this@DepartmentActivity,gkey.toString(),data.MEDICAL_DEPT_GKEY)
            }
        }

    override val layoutResId: Int
        get() = R.layout.activity_department

    override fun initUI() {
        gkey = intent.getStringExtra("common_info")
        rvCommon.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = mAdapter
        }
        // Shown whenever the adapter holds no items, including before the first response arrives.
        mAdapter.setEmptyView(R.layout.item_common_empty)

    }
    override fun initData() {
        viewModel.queryDeptInfo(gkey.toString())
    }
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(this.application)).get(
            HomeViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.deptInfoData.observe(this, Observer {
            // Every status, not only success, goes to handlerResponseStatus first.
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first result item's result string is used. When it is null or empty,
                // the adapter keeps its current list.
                var content =  it.response?.result?.get(0)?.result
                if(!TextUtils.isEmpty(content)){
                    content =  it.response?.result?.get(0)?.result
                    val deptInfo = Gson().fromJson<DepInfoEntity>(content, DepInfoEntity::class.java)
                    mAdapter.setNewInstance(deptInfo.data)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK, or RESULT_OK with another request code, leaves this
        // screen open.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == COMMON_INTENT) {
                    //finish当前界面并返回结果
                    setResult(RESULT_OK)
                    finish()
                }
            }
            else -> {
            }
        }
    }
}
