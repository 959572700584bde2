/*
 * Screen for changing a password, with account, old-password and new-password fields read when the
 * next button is tapped. It is started as a plain activity with no result expected. It watches the
 * view model's baseData and passes every status update to handlerResponseStatus along with the
 * error tip. On SUCCESS it also shows the get_success toast and closes itself.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

class ChangePwActivity : ViewModelActivity<LoginViewModel>() {
    /**
     * Each ChangePwActivity gets its own LoginViewModel, owned by this activity rather than shared
     * with other screens.
     */
    override fun setViewModel(): LoginViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, vmFactory).get(LoginViewModel::class.java)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChangePwActivity::class.java).singleTop())
        }
    }

    override val layoutResId: Int = R.layout.activity_change_pw

    override fun initUI() {
        findViewById<TextView>(R.id.tv_changepw_next).setOnClickListener {
            val account = findViewById<EditText>(R.id.et_changepw_account).text.toString()
            val oldPw = findViewById<EditText>(R.id.et_changepw_old).text.toString()
            val newPw = findViewById<EditText>(R.id.et_changepw_new).text.toString()

        }
    }

    override fun initViewModel() {
        viewModel.baseData.observe(this) {
            handlerResponseStatus(status = it.status, errorTip = it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.get_success))
                finish()
            }
        }

    }
}
