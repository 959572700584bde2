/*
 * Shows the activity_face_error layout and nothing else, with a plain BaseViewModel and no UI
 * setup. Unlike the other face screens, start needs only a Context and launches without expecting
 * a result.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

class FaceErrorActivity : ViewModelActivity<BaseViewModel>() {

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            BaseViewModel::class.java
        )

    override val layoutResId: Int = R.layout.activity_face_error

    companion object {
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, FaceErrorActivity::class.java)))
        }
    }
}
