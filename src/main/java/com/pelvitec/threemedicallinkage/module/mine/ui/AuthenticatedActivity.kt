/*
 * Shows the user's real-name authentication record: initData asks MineViewModel for it, and the
 * authData observer fills the name, ID number and avatar views once a successful response arrives.
 * The observer is registered in initViewModel and the request is started in initData. The result
 * only reaches the views if the observer exists by the time the value is posted.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.AuthResult
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

import android.widget.ImageView
import android.widget.TextView

class AuthenticatedActivity : ViewModelActivity<MineViewModel>() {

    companion object {

        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        AuthenticatedActivity::class.java
                    )
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_authenticated

    override fun setViewModel(): MineViewModel {
        // The AndroidViewModelFactory is built from the Application, so MineViewModel is created
        // with the application context and scoped to this activity.
        val factory =
            ViewModelProvider.AndroidViewModelFactory(this.application)
        return ViewModelProvider(this, factory).get(MineViewModel::class.java)
    }

    override fun initViewModel() {

        // Every response, success or failure, goes to handlerResponseStatus first. Only SUCCESS
        // fills the views. A null response or result sets both text views to null, which leaves
        // them blank.
        viewModel.authData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                setData(it.response?.result)
            }
        })
    }

    override fun initData() {
        viewModel.isRealNameAuthorized()
    }

    override fun initUI() {
    }

    private fun setData(item: AuthResult?) {
        findViewById<TextView>(R.id.tv_auth_name).text = item?.userName
        findViewById<TextView>(R.id.tv_auth_num).text = item?.idCard
        // A missing face path is passed to the image loader as an empty string rather than null.
        ImageUtils.loadAvatarImage(this, findViewById<ImageView>(R.id.img_avatar), item?.facePath ?: "")
    }
}
