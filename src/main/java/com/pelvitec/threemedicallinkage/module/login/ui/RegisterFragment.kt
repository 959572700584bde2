/*
 * Registers a resident account by phone: the user asks for a verification code, waits out a
 * two-minute resend countdown, ticks the agreement box and submits the form. The LoginViewModel is
 * scoped to the host activity, so its sendValidation LiveData can be shared with other screens of
 * that activity. The codeRequested flag makes this fragment act only on responses to its own code
 * request. A successful response stores the returned codeKey, which the submit handler later sends
 * along with the typed code, and restarts the countdown timer, which onDestroyView cancels.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import com.pelvitec.lib.config.serverUrl
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel
import java.util.concurrent.TimeUnit

class RegisterFragment : ViewModelFragment<LoginViewModel>() {

    /**
     * Holds at most one running countdown, because startCountDown cancels any previous timer
     * before creating a new one.
     */
    private var timer: CountDownTimer? = null
    /**
     * Stays null until a code request succeeds, and is replaced by each later success.
     */
    private var codeKey: String? = null
    /**
     * Set to true on each code click and cleared only on success, so after a failure the flag
     * stays true and later emissions are still handled.
     */
    private var codeRequested = false

    override fun setViewModel(): LoginViewModel {
        // Using requireActivity() as the owner returns the same LoginViewModel instance to every
        // fragment of that activity.
        return ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        )[LoginViewModel::class.java]
    }

    override fun initViewModel() {
        viewModel.sendValidation.observe(this, Observer { response ->
            if (!codeRequested) return@Observer
            handlerResponseStatus(
                response.status,
                response.statusTip,
                response.response?.desc.toString()
            )
            when (response.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    codeKey = response.response?.result?.codeKey
                    // Clearing the flag before the countdown means any further emissions are
                    // ignored until the user asks for a code again.
                    codeRequested = false
                    startCountDown()
                }
                else -> {
                }
            }
        })
    }

    override val layoutResId: Int = R.layout.fragment_register

    override fun initUI(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<TextView>(R.id.tv_register_put).setOnClickListener {
            // The agreement choice lives only in this view's selected state, which the click
            // handler on tv_register_agreement toggles.
            if (requireView().findViewById<TextView>(R.id.tv_register_agreement).isSelected) {
                val phone = requireView().findViewById<EditText>(R.id.et_register_phone).text.toString()
                val name = requireView().findViewById<EditText>(R.id.et_register_phone).text.toString()
                val pw = requireView().findViewById<EditText>(R.id.et_register_password).text.toString()
                val again = requireView().findViewById<EditText>(R.id.et_register_again).text.toString()
                val code = requireView().findViewById<EditText>(R.id.et_register_code).text.toString()
                viewModel.phoneRegister(
                    LoginActivity.IdEntity.居民.toString(),
                    phone,
                    name,
                    pw,
                    again,
                    codeKey.toString(),
                    code
                )
            } else {
                ToastUtils.showShort(getString(R.string.login_to_agree))
            }
        }

        requireView().findViewById<TextView>(R.id.tv_login_code).setOnClickListener {
            val phone = requireView().findViewById<EditText>(R.id.et_register_phone).text.toString()
            // The flag is raised before the request so that the response, even if it arrives at
            // once, passes the observer's guard.
            codeRequested = true
            viewModel.sendValidationCode(phone, "USER_REGISTER")
        }

        requireView().findViewById<TextView>(R.id.tv_agreement_a).setOnClickListener {
            WebUrlActivity.start(
                requireContext(),
                getString(R.string.set_agreement),
                serverUrl("http://203.0.113.10:5050/UserAgreement.html")
            )
        }

        requireView().findViewById<TextView>(R.id.tv_agreement_b).setOnClickListener {
            WebUrlActivity.start(
                requireContext(),
                getString(R.string.set_privacy),
                serverUrl("http://203.0.113.10:5050/PrivacyAgreement.html")
            )
        }

        requireView().findViewById<TextView>(R.id.tv_register_agreement).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_register_agreement).isSelected =
                !requireView().findViewById<TextView>(R.id.tv_register_agreement).isSelected
        }

        requireView().findViewById<ImageView>(R.id.img_register_pw).setOnClickListener {
            // A selected icon means the password is shown in plain text, so this click masks it
            // again; the flag is flipped afterwards.
            if (it.isSelected) {
                requireView().findViewById<EditText>(R.id.et_register_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                requireView().findViewById<EditText>(R.id.et_register_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            // Puts the cursor at the end of the text after the display mode changes, or at 0 when
            // the field is empty.
            requireView().findViewById<EditText>(R.id.et_register_password).setSelection(
                if (TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.et_register_password).text
                    )
                ) 0 else requireView().findViewById<EditText>(R.id.et_register_password).length()
            )
            it.isSelected = !it.isSelected
        }

        requireView().findViewById<ImageView>(R.id.img_register_again).setOnClickListener {
            // Same show or hide toggle as the password icon, but for the confirmation field.
            if (it.isSelected) {
                requireView().findViewById<EditText>(R.id.et_register_again).transformationMethod =
                    PasswordTransformationMethod.getInstance()
            } else {
                requireView().findViewById<EditText>(R.id.et_register_again).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
            }
            requireView().findViewById<EditText>(R.id.et_register_again).setSelection(
                if (TextUtils.isEmpty(
                        requireView().findViewById<EditText>(R.id.et_register_again).text
                    )
                ) 0 else requireView().findViewById<EditText>(R.id.et_register_again).length()
            )
            it.isSelected = !it.isSelected
        }

    }

    override fun onDestroyView() {
        // requireView() throws once the view is gone, so a timer left running would crash on its
        // next tick.
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        super.onDestroyView()
    }

    private fun startCountDown() {
        if (timer != null) {
            timer?.cancel()
            timer = null
        }
        // Counts down 120000 ms in 1000 ms steps, and the label shows whole seconds by integer
        // division, so 119400 ms shows 119.
        timer = object : CountDownTimer(TimeUnit.MINUTES.toMillis(2), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Setting this on every tick keeps the code button disabled for the whole
                // countdown, which blocks repeat requests.
                requireView().findViewById<TextView>(R.id.tv_login_code).isClickable = false
                requireView().findViewById<TextView>(R.id.tv_login_code).text =
                    getString(R.string.login_load_code, "" + millisUntilFinished / 1000)
            }

            override fun onFinish() {
                // Re-enables the button when time runs out and shows the resend text.
                requireView().findViewById<TextView>(R.id.tv_login_code).isClickable = true
                requireView().findViewById<TextView>(R.id.tv_login_code).text = getString(R.string.login_again_code)
            }
        }
        timer?.start()
    }
}
