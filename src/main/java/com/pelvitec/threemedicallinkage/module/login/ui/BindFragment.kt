/*
 * Shows the fragment_bind layout and nothing more: it loads no data and wires up no views. Its
 * BaseViewModel is fetched with the host activity as owner, so it is the same instance that any
 * other activity-scoped request for that class receives.
 */
package com.pelvitec.threemedicallinkage.module.login.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.threemedicallinkage.R

class BindFragment : ViewModelFragment<BaseViewModel>() {
    override fun setViewModel(): BaseViewModel {
        val vmFactory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(requireActivity(), vmFactory).get(BaseViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.fragment_bind

    override fun initData() = Unit

    override fun initUI(view: View, savedInstanceState: Bundle?) {
    }
}
