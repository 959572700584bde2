/*
 * Lists the user's vehicles in a RecyclerView with a fixed header and an empty-state view. No data
 * is loaded, so the list starts empty and the empty view shows. Tapping add on the empty view
 * opens CarAddActivity and puts one entry into the adapter. Tapping unbind on a row replaces the
 * list with an empty one, which brings the empty view back.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.adapter.CarAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

import androidx.recyclerview.widget.RecyclerView

class CarActivity : ViewModelActivity<BaseViewModel>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        CarActivity::class.java
                    )
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_car

    override fun setViewModel(): BaseViewModel {
        val factory =
            ViewModelProvider.AndroidViewModelFactory(this.application)
        return ViewModelProvider(this, factory).get(BaseViewModel::class.java)
    }

    /**
     * The adapter is built during construction. tv_car_unbind has to be registered through
     * addChildClickViewIds before its clicks reach the child-click listener.
     */
    private val mAdapter = CarAdapter().apply {
        addChildClickViewIds(R.id.tv_car_unbind)
        // An unbind tap on any row clears the whole list, whichever position was tapped.
        setOnItemChildClickListener { _, _, _ ->
            setNewInstance(mutableListOf())
        }
    }

    override fun initData() {
    }

    override fun initUI() {
       findViewById<RecyclerView>(R.id.rvCommon).apply {
           layoutManager = LinearLayoutManager(context)
           adapter = mAdapter
       }
        // Inflating with a null parent means the root layout params of these layouts are not
        // applied.
        mAdapter.addHeaderView(createHeaderView())
        mAdapter.setEmptyView(createEmptyView())
    }


    private fun createHeaderView(): View {
        return layoutInflater.inflate(R.layout.item_car_header, null)
    }

    private fun createEmptyView(): View {
        return layoutInflater.inflate(R.layout.item_car_empty, null).apply {
            // 添加车辆
            this.findViewById<View>(R.id.tv_car_add).setOnClickListener {
                CarAddActivity.start(this@CarActivity)
                // Starts the add screen and, in the same step, sets a one-element list. On return
                // the adapter shows one row instead of the empty view. Nothing is read back from
                // CarAddActivity.
                mAdapter.setNewInstance(mutableListOf("1"))
            }
        }
    }


}
