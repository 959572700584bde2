package com.pelvitec.threemedicallinkage.module.login.ui

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop
import kotlinx.android.synthetic.main.activity_change.*

class ChangeActivity : ViewModelActivity<LoginViewModel>() {
    override fun setViewModel(): LoginViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, vmFactory).get(LoginViewModel::class.java)
    }

    companion object {
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, ChangeActivity::class.java).singleTop(), 666)
        }
    }

    override val layoutResId: Int = R.layout.activity_change

    private var phontNum: String? = null

    private var timer: CountDownTimer? = null
    private var isFirst = 0
    private var codeKey: String? = ""

    override fun initUI() {
        tv_change_next.setOnClickListener {
            val phoneNum = et_change_new.text.toString()
            val codeNum = et_change_code.text.toString()
            viewModel.resetPhone(codeKey.toString(), phoneNum, codeNum)
        }
        tv_change_code.setOnClickListener {
            val number = et_change_new.text.toString()
            viewModel.sendCode(number, AccountManager.ID, "TELPHONE_RESET")

        }
    }

    override fun initViewModel() {
        viewModel.sendCodeData.observe(this) {
            handlerResponseStatus(status = it.status, tips = it.statusTip, resTips = it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                codeKey = it.response?.result?.codeKey
                startCountDown()
            }

        }
        viewModel.baseData.observe(this) {
            handlerResponseStatus(status = it.status, tips = it.statusTip, resTips = it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                AccountManager.savePhone(et_change_new.text.toString())
                finish()
            }
        }

    }


    /**
     * 开启倒计时
     */
    private fun startCountDown() {
        timer?.run {
            cancel()
            timer = null
        }
        timer = object : CountDownTimer(120000, 1000) {
            override fun onFinish() {
                tv_change_code.isClickable = true
                tv_change_code.text = getString(R.string.login_again_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_change_code.isClickable = false
                tv_change_code.text = getString(R.string.login_load_code, "" + (millisUntilFinished / 1000))
            }

        }.also {
            it.start()
        }

    }
}
