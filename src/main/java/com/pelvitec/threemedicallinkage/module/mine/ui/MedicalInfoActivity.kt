/*
 * Shows the signed-in account's medical insurance summary and serves as a hub to three related
 * screens. initUI fills the name, insurance number and avatar straight from AccountManager, with
 * no network call. It then wires three text views to open the list, usage and result screens
 * through their start helpers. The activity needs no data of its own, so setViewModel only gives
 * the base class a plain BaseViewModel from the application factory.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.utils.CircleImageView
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * @Describe: 医保信息
 */
class MedicalInfoActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int =
        R.layout.activity_medical_info

    companion object {
        /**
         * Entry point for other screens: it passes the intent through singleTop before launching,
         * and uses the given context as it is.
         */
        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(context, MedicalInfoActivity::class.java)
                )
            )
        }
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_medical_name).text = AccountManager.nickname
        findViewById<TextView>(R.id.tv_medical_sum).text = AccountManager.getsecurity_num()
       ImageUtils.loadAvatarImage(this,findViewById<CircleImageView>(R.id.tv_medical_avatar),AccountManager.avatar)
        findViewById<TextView>(R.id.tv_medical_list).setOnClickListener {
            MedicalListActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_medical_use).setOnClickListener {
            MedicalUseActivity.start(this)
        }
        findViewById<TextView>(R.id.tv_medical_result).setOnClickListener {
            MedicalResultActivity.start(this)
        }

    }

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BaseViewModel::class.java)
    }
}
