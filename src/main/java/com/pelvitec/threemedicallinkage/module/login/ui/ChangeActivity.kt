/*
 * Lets a signed-in user move the account to a new phone number in two steps. Tapping the code
 * button sends the typed number, the account ID from AccountManager and the "TELPHONE_RESET"
 * purpose to sendCode. A successful reply supplies a codeKey and starts a 120-second lockout on
 * that button. Tapping next sends codeKey, the number and the typed code to resetPhone. On success
 * the number is saved through AccountManager and the activity returns RESULT_OK to its caller.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class ChangeActivity : ViewModelActivity<LoginViewModel>() {
    override fun setViewModel(): LoginViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, vmFactory).get(LoginViewModel::class.java)
    }

    companion object {
        /**
         * Opened for a result under COMMON_INTENT, so the caller learns through onActivityResult
         * when the number has changed.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, ChangeActivity::class.java).singleTop(), COMMON_INTENT)
        }
    }

    override val layoutResId: Int = R.layout.activity_change

    private var phontNum: String? = null

    private var timer: CountDownTimer? = null
    private var isFirst = 0
    /**
     * Starts empty and is replaced only after a successful code send; if that reply carries no key
     * it becomes null, and toString() then passes the text "null" to resetPhone.
     */
    private var codeKey: String? = ""

    override fun initUI() {
        findViewById<TextView>(R.id.tv_change_next).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.et_change_new).text.toString()
            val codeNum = findViewById<EditText>(R.id.et_change_code).text.toString()
            viewModel.resetPhone(codeKey.toString(), phoneNum, codeNum)
        }
        findViewById<TextView>(R.id.tv_change_code).setOnClickListener {
            val number = findViewById<EditText>(R.id.et_change_new).text.toString()
            viewModel.sendCode(number, AccountManager.getID(), "TELPHONE_RESET")

        }
    }

    override fun initViewModel() {
        viewModel.sendCodeData.observe(this) {
            handlerResponseStatus(status = it.status, errorTip = it.statusTip, successTip = it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                codeKey = it.response?.result?.codeKey
                startCountDown()
            }

        }
        viewModel.baseData.observe(this) {
            handlerResponseStatus(status = it.status, errorTip = it.statusTip, successTip = it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                AccountManager.savePhone(findViewById<EditText>(R.id.et_change_new).text.toString())
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

    }


    /**
     * 开启倒计时
     */
    private fun startCountDown() {
        // Any running timer is cancelled first, so two countdowns never write to the same button.
        timer?.run {
            cancel()
            timer = null
        }
        timer = object : CountDownTimer(120000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.tv_change_code).isClickable = true
                findViewById<TextView>(R.id.tv_change_code).text = getString(R.string.login_again_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                findViewById<TextView>(R.id.tv_change_code).isClickable = false
                // Shows whole seconds left, rounded down: at 45300 ms remaining the label gets
                // "45". The button stays unclickable on every tick until onFinish makes it
                // clickable again.
                findViewById<TextView>(R.id.tv_change_code).text = getString(R.string.login_load_code, "" + (millisUntilFinished / 1000))
            }

        }.also {
            it.start()
        }

    }
}
