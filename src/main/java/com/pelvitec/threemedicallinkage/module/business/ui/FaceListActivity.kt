/*
 * Shows the list returned by the view model's face query and lets the user open FaceAddActivity.
 * initData starts the query, and the faceQueryData observer set in initViewModel receives the
 * result. Each successful response replaces the adapter contents. Coming back with RESULT_OK and
 * request code COMMON_INTENT runs the query again, so the list is rebuilt.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.adapter.FaceAdapter
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

@Suppress("LocalVariableName")
class FaceListActivity : ViewModelActivity<BusinessViewModel>() {


    /**
     * Kept as a field so that the observer and initUI share one adapter instance.
     */
    private val mAdapter: FaceAdapter = FaceAdapter().apply {
        // Item clicks are accepted but do nothing
        setOnItemClickListener { _, _, _ ->
        }
    }


    override val layoutResId = R.layout.activity_face_list

    override fun setViewModel(): BusinessViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BusinessViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.faceQueryData.observe(this, Observer {
            // Status handling is passed on before the switch, so only the list update depends on
            // SUCCESS. Any other status leaves the shown list unchanged.
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // Every success replaces the whole list, and a missing response or result is
                    // passed on as null.
                    mAdapter.setNewInstance(it.response?.result?.toMutableList())
                }
                else -> {}
            }
        })
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvCommon).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter.apply {
                this.setEmptyView(R.layout.item_common_empty)
            }
        }
        findViewById<TextView>(R.id.tv_face_add).setOnClickListener {
            FaceAddActivity.start(this)
        }
    }

    override fun initData() {
        viewModel.faceQuery()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) return
        // Other request codes are ignored even when the result is OK.
        if (requestCode == COMMON_INTENT)
            initData()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FaceListActivity::class.java).singleTop())
        }
    }


}
