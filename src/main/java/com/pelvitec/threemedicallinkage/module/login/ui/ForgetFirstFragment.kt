/*
 * First step of password recovery: the user enters an account, and tapping the put button hands it
 * to the view model's getPhoneNum. The LoginViewModel is owned by the host activity, so whatever
 * that call stores is visible to ForgetFragment, which reads forgetId from the same instance.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.login.vm.LoginViewModel

class ForgetFirstFragment : ViewModelFragment<LoginViewModel>() {
    override val layoutResId: Int = R.layout.fragment_forget_first
    override fun setViewModel(): LoginViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(requireActivity(), vmFactory).get(LoginViewModel::class.java)
    }

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_forget_put).setOnClickListener {
            val accountEt = requireView().findViewById<EditText>(R.id.et_forget_account)
            viewModel.getPhoneNum(accountEt.text.toString())
        }
    }
}
