/*
 * Opens a screen that only inflates activity_my_access with a plain BaseViewModel scoped to this
 * activity. The companion start method launches it through an intent wrapped by singleTop.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

class MyAccessActivity : ViewModelActivity<BaseViewModel>() {

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider.AndroidViewModelFactory(application).run {
            ViewModelProvider(this@MyAccessActivity, this)[BaseViewModel::class.java]
        }
    }


    override val layoutResId: Int = R.layout.activity_my_access

    companion object {

        fun start(context: Context) {
            // Any Context works here, because the intent is built from the given context and only
            // passed through singleTop.
            context.startActivity(singleTop(Intent(context, MyAccessActivity::class.java)))
        }
    }
}
