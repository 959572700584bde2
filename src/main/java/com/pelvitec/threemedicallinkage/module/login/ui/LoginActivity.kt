/*
 * Runs the sign-in screen, which swaps register, password-recovery and bind pages in one container
 * and sends a signed-in user on to the business or main screen. The view model's page index
 * decides which page and title bar are shown; its request results are turned into stored tokens
 * and page changes. Login is done in two steps: a first login result stores a provisional Basic
 * token, then an OAuth request replaces it with the final token and picks the destination. On
 * launch, an existing token skips the login pages entirely.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.content.Context
import com.pelvitec.lib.config.serverUrl
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.login.popup.FirstPopupWindow
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel
import com.pelvitec.threemedicallinkage.utils.newTask

class LoginActivity : ViewModelActivity<LoginViewModel>() {

    /**
     * Page keys written to pageIndexLiveData. The first five show a fragment; BUSINESS and HOME
     * leave this activity instead.
     */
    enum class Index {
        LOGIN, REGISTER, FORGETFIR, FORGET, BIND, BUSINESS, HOME
    }

    enum class IdEntity {
        后端开发, 前端开发, 居民, 医护
    }

    /**
     * Each page fragment is created lazily and reused, so startFragment can recognise it again by
     * identity.
     */
    private val loginFragment by lazy {
        LoginFragment()
    }

    private val registerFragment by lazy {
        RegisterFragment()
    }

    private val forgetFragment by lazy {
        ForgetFragment()
    }

    private val forgetFirstFragment by lazy {
        ForgetFirstFragment()
    }

    private val bindFragment by lazy {
        BindFragment()
    }

    /**
     * Fragment last shown by startFragment or picked by backFragment; used only to skip re-showing
     * the same page.
     */
    private var currentFragment: Fragment? = null

    private var firstPopupWindow: FirstPopupWindow? = null

    override val layoutResId: Int = R.layout.activity_login


    /**
     * The view model is built with the application-aware factory, so it is scoped to this activity
     * and survives configuration changes.
     */
    override fun setViewModel(): LoginViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(this.application)
        ).get(LoginViewModel::class.java)
    }

    override fun initViewModel() {
        viewModel.pageIndexLiveData.observe(this, {
            // 主要通过这个调整再跳转到那里
            Log.e("index Changed","current index is ${it}")
            // A null index falls back to the login page.
            when (it ?: Index.LOGIN) {
                Index.LOGIN -> {
                    setLoginTitleBar()
                    // Login replaces the container and is not put on the back stack, so back from
                    // it leaves the activity.
                    startFragment(loginFragment, false)
                }
                Index.REGISTER -> {
                    setRegisterTitleBar()
                    startFragment(registerFragment, true)
                }
                Index.FORGETFIR -> {
                    setForgetFirTitleBar()
                    startFragment(forgetFirstFragment, true)
                }
                Index.FORGET -> {
                    setForgetTitleBar()
                    startFragment(forgetFragment, true)
                }
                Index.BIND -> {
                    setBindTitleBar()
                    startFragment(bindFragment, true)
                }
                Index.BUSINESS -> {
                    jumpOrFinish()
                }
                Index.HOME -> {
                    jumpMainOrFinish()
                }
            }
        })

        viewModel.loginLiveData.observe(this, {
            // Every result is first handed to handlerResponseStatus with its status, tip and the
            // response's desc; a null response gives the text "null".
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())

            // 如果登录的话，先获取对应的token，然后再获取其他的
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The Basic token is kept only until the OAuth result arrives and overwrites it in
                // tokenData.
                it.response?.result?.authCode?.let { code ->
                    AccountManager.saveToken("Basic $code")
                }
                // 如果是普通用户
                viewModel.oAuth("password")

            } else if(it.status == HttpResponseStatus.Status.FAILURE && it.statusTip.contains("超过")){
                // 提示中含有“超过”时进入找回密码的第一步
                viewModel.pageIndexLiveData.value = Index.FORGETFIR
            }
        })

        // Doctor login differs from plain login only by marking the account as business before
        // OAuth, so tokenData later routes to BusinessActivity.
        viewModel.doctorLogin.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // 如果是医生
                AccountManager.saveIsBusiness(true)
                it.response?.result?.authCode?.let { code ->
                    AccountManager.saveToken("Basic $code")
                }

                viewModel.oAuth("password")
            }

        })

        viewModel.loginCodeData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.result?.authCode?.let { code ->
                    AccountManager.saveToken("Basic $code")
                }

                // loginId and pwdEncoded come from the code-login result; if either is null,
                // toString passes the text "null".
                viewModel.oAuthCode("password", phoneNum = it.response?.result?.loginId.toString(), codeKey = it.response?.result?.pwdEncoded.toString())
            }

        })

        viewModel.tokenData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The stored token has the form "<token_type> <access_token>", for example "bearer
                // abc"; a missing field is written as "null".
                AccountManager.saveToken("${it.response?.token_type} ${it.response?.access_token}")
                // The business flag set by doctor login, or kept from an earlier session, picks
                // the destination.
                if (AccountManager.getIsBusiness()) {
                    jumpOrFinish()
                } else {
                    jumpMainOrFinish()
                }
            }

        })

        viewModel.registerData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // After a successful registration the register page is popped and the user is back
                // at login.
                backFragment()
            }
        })

        viewModel.phoneNumData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // The recovery first step is popped before the index moves to FORGET, so the
                // second step is pushed on top of login rather than on top of the first step.
                backFragment()
                viewModel.pageIndexLiveData.value = Index.FORGET
            }
        })

        viewModel.forgetData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it.response?.desc.toString())
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                backFragment()
            }
        })
    }

    override fun initData() {

        // With no stored token the user must sign in; with one, the login pages are never shown.
        if (TextUtils.isEmpty(AccountManager.getToken())) {
            // The consent popup appears only until onAgree has saved the first-run flag.
            if (!AccountManager.getFirst()) {
                firstPopupWindow =
                    FirstPopupWindow(
                        this,
                        object : FirstPopupWindow.OnClickListener {
                            override fun onAgreement() {
                                WebUrlActivity.start(
                                    this@LoginActivity,
                                    getString(R.string.set_agreement),
                                    serverUrl("http://203.0.113.10:5050/UserAgreement.html")
                                )
                            }

                            override fun onPrivacy() {
                                WebUrlActivity.start(
                                    this@LoginActivity,
                                    getString(R.string.set_privacy),
                                    serverUrl("http://203.0.113.10:5050/PrivacyAgreement.html")
                                )
                            }

                            override fun onAgree() {
                                AccountManager.saveFirst(true)
                            }

                            // Leaving the consent popup closes the sign-in screen.
                            override fun onExit() {
                                finish()
                            }
                        })
                firstPopupWindow?.showPopupWindow()
            }
            // Setting the index triggers the observer above, which shows the login page.
            viewModel.pageIndexLiveData.value = Index.LOGIN

        } else {
            if (AccountManager.getIsBusiness()) {
                jumpOrFinish()
            } else {
                jumpMainOrFinish()
            }
        }
    }


    /**
     * 具体跳转fragment的界面
     * @param fragment 需要跳转的Fragment
     * @param canGoBack 是否需要回退
     */
    private fun startFragment(fragment: Fragment, canGoBack: Boolean) {
        // Skips a second transaction when the same page is already attached, for example when the
        // index is set again to the value it already holds.
        if (currentFragment == fragment && fragment.isAdded) {
            return
        }
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (canGoBack) {
            // All attached fragments are hidden, not removed, so popping the back stack shows the
            // earlier page again with its state.
            val fragments = supportFragmentManager.fragments
            fragments.forEach {
                fragmentTransaction.hide(it)
            }
            fragmentTransaction.add(R.id.loginContainer, fragment)
            fragmentTransaction.addToBackStack(null)
        } else {
            // Without back navigation the container is replaced and nothing is added to the back
            // stack.
            fragmentTransaction.replace(R.id.loginContainer, fragment)
        }
        // Caps the new page's lifecycle at STARTED, so it does not move on to RESUMED.
        fragmentTransaction.setMaxLifecycle(fragment, Lifecycle.State.STARTED)
        fragmentTransaction.commit()
        currentFragment = fragment
    }

    /**
     * The login page has no back or right buttons because it is the root page.
     */
    private fun setLoginTitleBar() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.sign_in)
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(false)
            .showRight(false)
    }

    /**
     * The left button pops the register page through backFragment, the same path as the system
     * back key.
     */
    private fun setRegisterTitleBar() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.register_acount)
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false)
            .setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    backFragment()
                }
            })
    }

    private fun setForgetFirTitleBar() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.forget_first_acount)
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false).setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    backFragment()
                }
            })
    }

    private fun setForgetTitleBar() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.forget_acount)
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false).setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    backFragment()
                }
            })
    }

    private fun setBindTitleBar() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.bind_mobile)
        findViewById<TitleBar>(R.id.loginTitle)
            .showLeft(true)
            .showRight(false).setLeftClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    backFragment()
                }
            })
    }

    private fun backFragment() {
        // popBackStack is asynchronous, so the title and currentFragment below are set before the
        // fragment manager actually pops.
        supportFragmentManager.popBackStack()
        // The page index is not changed here, so the branch follows the last value set. The title
        // always returns to the sign-in title.
        when (viewModel.pageIndexLiveData.value) {
            Index.LOGIN -> {
                setLoginTitleBar()
                currentFragment = loginFragment
            }
            Index.REGISTER -> {
                setLoginTitleBar()
                currentFragment = registerFragment
            }
            Index.FORGETFIR -> {
                setLoginTitleBar()
                currentFragment = forgetFirstFragment
            }
            Index.FORGET -> {
                setLoginTitleBar()
                currentFragment = forgetFragment
            }
            Index.BIND -> {
                setLoginTitleBar()
                currentFragment = bindFragment
            }
            else -> {
                setLoginTitleBar()
                currentFragment = loginFragment
            }
        }
    }

    override fun onBackPressed() {
        // Back pops a pushed page while any exist. With none left, for example on the login page,
        // the default behaviour runs.
        if (supportFragmentManager.backStackEntryCount > 0) {
            backFragment()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Finishing right after starting the next screen keeps this screen out of the back history.
     */
    private fun jumpOrFinish() {
        BusinessActivity.start(this)
        finish()
    }

    private fun jumpMainOrFinish() {
        MainActivity.start(this)
        finish()
    }

    companion object {
        fun start(context: Context) {
            // The intent goes through newTask before starting, so callers need only a Context.
            context.startActivity(newTask(Intent(context, LoginActivity::class.java)))
        }
    }
}
