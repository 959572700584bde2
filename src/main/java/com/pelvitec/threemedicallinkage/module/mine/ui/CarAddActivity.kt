/*
 * Screen for adding a vehicle, opened from CarActivity. It loads nothing and returns no result.
 * Its only action is the add button, which closes it.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

import android.view.View

class CarAddActivity : ViewModelActivity<BaseViewModel>() {

    companion object {

        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        CarAddActivity::class.java
                    )
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_car_add

    override fun setViewModel(): BaseViewModel {
        val factory =
            ViewModelProvider.AndroidViewModelFactory(this.application)
        return ViewModelProvider(this, factory).get(BaseViewModel::class.java)
    }

    override fun initData() {

    }

    override fun initUI() {
        // finish() sets no result, so the calling screen learns only that this one closed. No
        // entered values are read here.
        findViewById<View>(R.id.tv_car_add).setOnClickListener {
            finish()
        }
    }
}
