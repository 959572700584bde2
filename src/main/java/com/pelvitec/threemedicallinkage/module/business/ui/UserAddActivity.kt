/*
 * Collects a new user's name, ID card, phone and emergency-contact details, submits them through
 * BusinessViewModel and hands the saved record back to the activity that opened this screen.
 * Tapping save builds a fresh UserResponse from the form fields and sends it. On success, the
 * userAddData observer fills in the key and birth date returned by the server, puts the record
 * into the result Intent and closes the screen.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.entity.UserAddResponse
import com.pelvitec.threemedicallinkage.module.business.entity.UserResponse
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class UserAddActivity : ViewModelActivity<BusinessViewModel>() {
    override val layoutResId: Int = R.layout.activity_user_add
    private var userInfo: UserResponse? = null

    companion object {
        /**
         * Opened for a result with request code COMMON_INTENT, so the caller receives the new
         * record in its activity-result callback.
         */
        fun start(context: Activity) {
            context.startActivityForResult(
                    singleTop(Intent(context, UserAddActivity::class.java)), COMMON_INTENT
            )
        }
    }

    override fun setViewModel(): BusinessViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this, viewModelFactory).get(BusinessViewModel::class.java)
    }

    override fun initViewModel() {
        // On any status other than SUCCESS the screen stays open and no result is set, so the user
        // can edit the form and save again.
        viewModel.userAddData.observe(this, Observer<HttpResponse<UserAddResponse>> {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the key and birth date come from the server; the other fields keep the
                // values typed into the form.
                userInfo?.T_AUTH_USER_GKEY = it.response?.result?.get(0)?.result?.T_AUTH_USER_GKEY
                userInfo?.T_AUTH_USER_BIRTH = it.response?.result?.get(0)?.result?.T_AUTH_USER_BIRTH
                //成功
                val intentResult = Intent()
                // The caller reads the record back under the key common_info.
                intentResult.putExtra("common_info", userInfo)
                setResult(Activity.RESULT_OK, intentResult)
                finish()
            }
        })
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_user_save).setOnClickListener {
            setUserData()

            viewModel.userInsertByService(userInfo)
        }
    }

    private fun setUserData() {
        // A new object is built on every save and replaces the previous one, so the observer
        // updates the record built by the most recent tap.
        userInfo = UserResponse()
        userInfo?.T_AUTH_USER_USER_NAME = findViewById<EditText>(R.id.tv_user_name).text.toString()
        userInfo?.T_AUTH_USER_ID_CARD = findViewById<EditText>(R.id.et_user_idcard).text.toString()
        userInfo?.T_AUTH_USER_TELPHONE = findViewById<EditText>(R.id.tv_user_phone).text.toString()
        userInfo?.T_AUTH_USER_EMERGENCY_CONTACT = findViewById<EditText>(R.id.tv_user_nickname).text.toString()
        userInfo?.T_AUTH_USER_EMERGENCY_CONTACT_NUMBER = findViewById<EditText>(R.id.tv_user_mobile).text.toString()
    }
}
