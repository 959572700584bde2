/*
 * Login screen where a resident signs in by password or SMS code, or medical staff sign in by
 * password, and which asks its host to switch pages. It takes its LoginViewModel from the activity
 * scope, so page requests written to pageIndexLiveData and the shared sendValidation result pass
 * through one instance. isMain and isCode pick which ViewModel login call the sign-in button
 * makes, and the click listeners keep the visible rows in step with them. A successful code
 * request stores the returned codeKey for loginCode and starts a two-minute countdown on the code
 * button, which onDestroyView cancels.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.entity.SendCodeResponse
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel

class LoginFragment : ViewModelFragment<LoginViewModel>() {
    /**
     * 0 means password login and 1 means SMS-code login. initUI reads it once to choose the
     * starting rows, and later the tv_login_left click toggles it.
     */
    var isCode: Int = 0 //是否是验证码登录
    /**
     * 0 selects resident and 1 selects medical staff. With 1, the sign-in button calls doctorLogin
     * with the password whatever isCode holds.
     */
    var isMain: Int = 0 //居民or医护
    /**
     * Only one countdown exists at a time: startCountDown cancels the previous timer and
     * onDestroyView cancels and clears it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Filled from a successful code-send reply and passed to loginCode with the typed code. Until
     * then loginCode receives it as an empty string.
     */
    private var codeKey: String? = ""
    // the shared sendValidation LiveData answers every page: only the page that asked takes the code
    private var codeRequested = false

    /**
     * Scoped to requireActivity() rather than the fragment, so this is the same LoginViewModel
     * instance the activity and the other login pages get.
     */
    override fun setViewModel(): LoginViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(requireActivity(), factory).get(LoginViewModel::class.java)
    }

    override fun initViewModel() {
        // The fragment is the lifecycle owner. Emissions that arrive while codeRequested is false
        // are dropped before any handling.
        viewModel!!.sendValidation.observe(this, Observer { response: HttpResponse<SendCodeResponse> ->
            if (!codeRequested) return@Observer
            // Every reply this page asked for, failed or successful, goes to handlerResponseStatus
            // with the server's desc text. A null desc arrives as the string "null".
            handlerResponseStatus(
                response.status,
                response.statusTip,
                response.response?.desc.toString()
            )
            // Only success clears codeRequested, so after a failure the flag stays set and the
            // next emission is still handled.
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                codeKey = response.response?.result?.codeKey
                codeRequested = false
                startCountDown()
            }
        })
    }

    override val layoutResId: Int = R.layout.fragment_login

    override fun initUI(view: View, savedInstanceState: Bundle?) {

        //立即注册
        requireView().findViewById<TextView>(R.id.tv_register).setOnClickListener {
            // Page changes are requested by writing the shared pageIndexLiveData, not by a
            // fragment transaction here.
            viewModel?.pageIndexLiveData?.value =
                LoginActivity.Index.REGISTER
        }
        //忘记密码
        requireView().findViewById<TextView>(R.id.tv_login_forget)
            .setOnClickListener {
                viewModel?.pageIndexLiveData?.value =
                    LoginActivity.Index.FORGETFIR
            }
        //初始化默认账号登录
        if (isCode==1){
            // The starting rows follow isCode as it stands when the view is built, so a value set
            // before initUI chooses the first mode.
            requireView().findViewById<TextView>(R.id.tv_login_left).text=getString(R.string.login_left)
            requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility=View.GONE
            requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility=View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.tv_login_left).text=getString(R.string.login_left_code)
            requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility=View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility=View.GONE
        }
        //密码验证码切换
        val tvLonTitle = requireView().findViewById<TextView>(R.id.tv_login_left)
        // Flips between the two resident modes: going 0→1 hides the password row and shows the
        // code row, and going 1→0 does the reverse.
        tvLonTitle.setOnClickListener {
            if (isCode == 0) {
                isCode = 1
                tvLonTitle.text = getString(R.string.login_left)
                requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility =
                    View.VISIBLE
            } else {
                isCode = 0
                tvLonTitle.text = getString(R.string.login_left_code)
                requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility =
                    View.GONE
            }
        }
        //登录
        requireView().findViewById<TextView>(R.id.tv_sign_in)
            .setOnClickListener {
                // All three fields are read on every tap, and only the ones the chosen login call
                // takes are used.
                val account = requireView().findViewById<EditText>(R.id.edit_account).text.toString()
                val password = requireView().findViewById<EditText>(R.id.edit_password).text.toString()
                val code = requireView().findViewById<EditText>(R.id.edit_code).text.toString()
                // For example, isMain 0 with isCode 1 calls loginCode(account, codeKey, code,
                // resident id), while isMain 1 always calls doctorLogin with the password.
                if (isMain == 0) {
                    // The identity sent is the enum constant turned into text by toString.
                    val id = LoginActivity.IdEntity.居民.toString()
                    if (isCode == 0) {
                        viewModel!!.login(account, password, id)
                    } else {
                        viewModel!!.loginCode(account, codeKey.toString(), code, id)
                    }
                } else {
                    val id = LoginActivity.IdEntity.医护.toString()
                    viewModel!!.doctorLogin(account, password, id)
                }
            }
        //居民
        val tvResident = requireView().findViewById<TextView>(R.id.tvResident)
        // The resident tab starts out selected when the view is built.
        tvResident.isSelected = true
        tvResident.setOnClickListener {
            // Choosing resident also resets to password mode, so isCode and the visible rows agree
            // after switching back from medical staff.
            isMain = 0
            isCode = 0
            tvLonTitle.text = getString(R.string.login_left_code)
            requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility = View.GONE
            tvResident.isSelected = true
            requireView().findViewById<View>(R.id.viResident).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvMedical).isSelected = false
            requireView().findViewById<View>(R.id.viMedical).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_forgot_password).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_login_right).visibility =
                View.VISIBLE
        }
        //医护
        val tvMedical = requireView().findViewById<TextView>(R.id.tvMedical)
        tvMedical.setOnClickListener {
            // isCode is left unchanged here. The sign-in click ignores it while isMain is 1, and
            // the resident click resets it.
            isMain = 1
            tvMedical.isSelected = true
            requireView().findViewById<View>(R.id.viMedical).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvResident).isSelected = false
            requireView().findViewById<View>(R.id.viResident).visibility = View.INVISIBLE

            //医护不显示验证码登录页面
            requireView().findViewById<RelativeLayout>(R.id.ll_password).visibility =
                View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.ll_note_code).visibility =
                View.GONE
            // Forgot-password keeps its space (INVISIBLE), while the login-right row is removed
            // from layout (GONE).
            requireView().findViewById<LinearLayout>(R.id.ll_forgot_password).visibility =
                View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_login_right).visibility =
                View.GONE
        }
        // Both third-party icons request the same BIND page.
        requireView().findViewById<ImageView>(R.id.img_wechat).setOnClickListener {
            viewModel?.pageIndexLiveData?.value =
                LoginActivity.Index.BIND
        }
        requireView().findViewById<ImageView>(R.id.img_qq).setOnClickListener {
            viewModel?.pageIndexLiveData?.value =
                LoginActivity.Index.BIND
        }

        //验证码登录
        requireView().findViewById<TextView>(R.id.tv_login_code)
            .setOnClickListener {
                val account = requireView().findViewById<EditText>(R.id.edit_account).text.toString()
                // The flag is set before the request so the observer accepts the reply that
                // follows. The account goes out with the USER_LOGIN type.
                codeRequested = true
                viewModel!!.sendValidationCode(account, "USER_LOGIN")
            }

        //通过协议
        requireView().findViewById<TextView>(R.id.tv_login_agreement).setOnClickListener {
            // Each tap inverts the agreement label's selected state, which is where acceptance is
            // held.
            requireView().findViewById<TextView>(R.id.tv_login_agreement).isSelected =
                !requireView().findViewById<TextView>(R.id.tv_login_agreement).isSelected
        }

        //密码显示
        requireView().findViewById<ImageView>(R.id.img_login_pw).setOnClickListener { view ->
            if (view.isSelected) requireView().findViewById<EditText>(R.id.edit_password).transformationMethod =
                PasswordTransformationMethod.getInstance() else requireView().findViewById<EditText>(R.id.edit_password).transformationMethod =
                HideReturnsTransformationMethod.getInstance()
            // After the transformation is swapped, the cursor is put at the end of the text (0
            // when empty). Then selected flips, so afterwards selected means the password is shown
            // in clear text.
            requireView().findViewById<EditText>(R.id.edit_password)
                .setSelection(if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.edit_password).text)) 0 else requireView().findViewById<EditText>(R.id.edit_password).length())
            view.isSelected = !view.isSelected
        }

    }

    /**
     * Cancelling here stops later ticks from calling requireView() after the view is gone, which
     * would throw IllegalStateException.
     */
    override fun onDestroyView() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        super.onDestroyView()
    }

    /**
     * Any running timer is cancelled first, so a second successful send restarts the full duration
     * instead of running two timers on the same button.
     */
    private fun startCountDown() {
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        // 120 000 ms total in 1 000 ms steps. Each tick shows whole seconds left
        // (millisUntilFinished / 1000, e.g. 119 500 ms → 119) and keeps the button unclickable.
        timer = object : CountDownTimer(60 * 2 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                requireView().findViewById<TextView>(R.id.tv_login_code).isClickable = false
                requireView().findViewById<TextView>(R.id.tv_login_code).text = getString(
                    R.string.login_load_code, "" + millisUntilFinished / 1000
                )
            }

            // On finish the button is clickable again and shows the retry text.
            override fun onFinish() {
                requireView().findViewById<TextView>(R.id.tv_login_code).isClickable = true
                requireView().findViewById<TextView>(R.id.tv_login_code).text =
                    getString(R.string.login_again_code)
            }
        }
        timer!!.start()
    }
}
