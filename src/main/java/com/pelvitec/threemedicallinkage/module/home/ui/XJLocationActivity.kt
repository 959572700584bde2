package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import com.pelvitec.lib.base.BaseActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 室内导航: the hospital's indoor map (the map view goes into map_container).
 */
class XJLocationActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(
                Intent(context, XJLocationActivity::class.java)
                    .singleTop()
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_xj_location
}
