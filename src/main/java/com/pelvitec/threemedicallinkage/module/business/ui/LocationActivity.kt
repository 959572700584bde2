/*
 * Shows the activity_location layout with a plain BaseViewModel and no wiring of its own. Because
 * initUI is empty, any behaviour on this screen comes from the layout and the base class.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R

class LocationActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int = R.layout.activity_location

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[BaseViewModel::class.java]
    }

    override fun initUI() {
    }

    companion object {
        /**
         * Starts the screen with no extras, so it needs no input from the caller.
         */
        fun start(context: Context) {
            val intent = Intent(context, LocationActivity::class.java)
            context.startActivity(intent)
        }
    }
}
