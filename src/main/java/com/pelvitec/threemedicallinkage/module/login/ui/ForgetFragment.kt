/*
 * Second step of password recovery: requests a PASSWD_RESET code for a phone number, then submits
 * the new password twice, together with the codeKey and the typed code, to resetPWD. It shares the
 * activity-owned LoginViewModel and takes forgetId from it to prefill and lock the phone field. A
 * successful code send stores codeKey and starts a 120-second lockout on the code button, and the
 * timer is cancelled when the view is destroyed.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel

class ForgetFragment : ViewModelFragment<LoginViewModel>() {
    override fun setViewModel(): LoginViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(requireActivity(), vmFactory).get(LoginViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.fragment_forget
    private var codeKey: String? = ""
    /**
     * Set on each code-button tap and cleared only after a successful send; the observer ignores
     * sendValidation updates while it is false. LiveData hands its latest value to a newly
     * attached observer, so without this flag a result from an earlier request on the shared view
     * model would be shown again and would restart the countdown.
     */
    private var codeRequested = false
    private var timer: CountDownTimer? = null

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Only when checkMobile accepts the shared forgetId is the phone box filled with it and
        // disabled; otherwise the user types the number.
        if (viewModel.checkMobile(viewModel.forgetId)) {
            requireView().findViewById<EditText>(R.id.et_forget_phone).isEnabled = false
            requireView().findViewById<EditText>(R.id.et_forget_phone).setText(viewModel.forgetId)
        }

        requireView().findViewById<TextView>(R.id.tv_forget_put).setOnClickListener {
            val pw = requireView().findViewById<EditText>(R.id.et_forget_password).text.toString()
            val pwTwo = requireView().findViewById<EditText>(R.id.et_forget_again).text.toString()
            val code = requireView().findViewById<EditText>(R.id.et_forget_code).text.toString()
            viewModel.resetPWD(pw, pwTwo, codeKey.toString(), code)
        }
        requireView().findViewById<TextView>(R.id.tv_forget_code).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.et_forget_phone).text.toString()
            codeRequested = true
            viewModel.sendValidationCode(phone,"PASSWD_RESET")
        }
    }

    override fun initViewModel() {
        viewModel.sendValidation.observe(this) {
            if (!codeRequested) return@observe
            handlerResponseStatus(status = it.status, errorTip = it.statusTip, successTip = it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                codeKey = it.response?.result?.codeKey
                codeRequested = false
                startCountDown()
            }
        }
    }

    override fun onDestroyView() {
        // onTick and onFinish call requireView(), which throws once the view is gone, so the timer
        // must be stopped here before super tears the view down.
        timer?.run {
            cancel()
            timer = null
        }
        super.onDestroyView()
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
                requireView().findViewById<TextView>(R.id.tv_forget_code).isClickable = true
                requireView().findViewById<TextView>(R.id.tv_forget_code).text = getString(R.string.login_again_code)
            }

            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_forget_code).isClickable = false
                requireView().findViewById<TextView>(R.id.tv_forget_code).text = getString(R.string.login_load_code, "" + (millisUntilFinished / 1000))
            }

        }.also {
            it.start()
        }

    }
}
