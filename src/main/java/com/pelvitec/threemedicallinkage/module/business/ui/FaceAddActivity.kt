/*
 * Collects a name and ID number, checks them with isFaceInfo and hands them to FaceActivity; both
 * screens are started for a result with COMMON_INTENT. initData fills a label with the
 * organisation name from AccountManager. When FaceActivity reports a match with RESULT_OK, this
 * screen also ends with RESULT_OK, so the success reaches whoever started it.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.business.vm.BusinessViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class FaceAddActivity : ViewModelActivity<BusinessViewModel>() {

    override fun setViewModel(): BusinessViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            BusinessViewModel::class.java
        )

    override val layoutResId: Int = R.layout.activity_face_add

    override fun initUI() {
        findViewById<TextView>(R.id.tv_face_next).setOnClickListener {
            val name = findViewById<EditText>(R.id.tv_face_name).text.toString()
            val idcard = findViewById<EditText>(R.id.tv_face_idcard).text.toString()
            // isFaceInfo gates navigation; when it returns false, nothing is started from here.
            if (viewModel.isFaceInfo(name, idcard)) {
                FaceActivity.start(this, name, idcard)
            }
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_face_org).text = AccountManager.getOrgName()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code or request code leaves the form open for another attempt with the
        // same or edited fields.
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                // Face verification succeeded: pass the result back to the caller
                COMMON_INTENT -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                else -> {}
            }
            else -> {}
        }
    }

    companion object {
        fun start(context: Activity) {
            context.startActivityForResult(
                singleTop(
                    Intent(
                        context,
                        FaceAddActivity::class.java
                    )
                ), COMMON_INTENT
            )
        }
    }
}
