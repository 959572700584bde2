/*
 * Collects feedback text, an optional picture and a phone number, and submits them through
 * MineViewModel.insertFeedbackInfo. The picture is picked with MatisseUtil. Its path comes back in
 * onActivityResult and is kept in imaUrl until submit. The baseData observer reports the submit
 * outcome and closes the screen on success. The imgUpdateData observer only passes its status on.
 * A text watcher keeps a live character counter against max.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.photo.MatisseUtil
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.LogUtil
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.zhihu.matisse.Matisse

import android.widget.ImageView
import android.widget.TextView

/**
 * 意见反馈界面
 **/
class FeedBackActivity : ViewModelActivity<MineViewModel>() {


    companion object {

        fun start(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        FeedBackActivity::class.java
                    )
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_feedback

    override fun setViewModel(): MineViewModel {
        val factory =
            ViewModelProvider.AndroidViewModelFactory(this.application)
        return ViewModelProvider(this, factory).get(MineViewModel::class.java)
    }

    override fun initViewModel() {

        viewModel.baseData.observe(this, Observer {
            // Passes the response's desc text as an extra message along with the status and tip.
            // The screen closes only after SUCCESS, so on failure the user stays with the entered
            // data.
            handlerResponseStatus(
                it.status, it.statusTip, it.response?.desc.toString()
            )
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                finish()
            }
        })

        // Only status handling happens here; this observer never changes the form or closes the
        // screen.
        viewModel.imgUpdateData.observe(this, Observer {
            handlerResponseStatus(it.status, it.statusTip)
        })

    }

    override fun initData() {

    }

    private val max = 200

    override fun initUI() {
        findViewById<ImageView>(R.id.img_feedback_add).setOnClickListener {
            MatisseUtil.selectPic(this)
        }
        findViewById<TextView>(R.id.tv_feedback_add).setOnClickListener {
            // Submission proceeds only when CommonUtils.isClickAllowed returns true; otherwise the
            // tap does nothing.
            if (CommonUtils.isClickAllowed()) {
                // 详情
                val detail = this.findViewById<EditText>(R.id.et_feedback_detail).text.toString()
                // 手机
                val phone =
                    this.findViewById<EditText>(R.id.edit_feedback_phone).text.toString()
                // Detail and phone are read when the button is tapped. imaUrl holds the path of
                // the last picked image, or its initial empty string if none was picked.
                viewModel.insertFeedbackInfo(detail, imaUrl.toString(), phone)
            }

        }

        this.findViewById<EditText>(R.id.et_feedback_detail).addTextChangedListener(textWatcher)
    }

    /**
     * Starts as an empty string and is only reassigned in onActivityResult.
     */
    var imaUrl: String? = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK with request code 100 is handled. A cancelled pick leaves imaUrl and the
        // preview unchanged.
        if (Activity.RESULT_OK == resultCode && requestCode == 100) {
            val mSelected = Matisse.obtainPathResult(data)
            // Only the first selected path is used, both as imaUrl and, parsed into a Uri, as the
            // preview image.
            imaUrl = mSelected[0]
            LogUtil.e("onActivityResult", mSelected[0])
            findViewById<ImageView>(R.id.img_feedback_add).setImageURI(Uri.parse(mSelected[0]))
        }
        // super is called after the local handling for every result, so the base class still
        // receives it.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {

        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        // The counter is rewritten on every change; for example, 37 characters shows "37/200". max
        // only appears in this text.
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            val current = charSequence.length
            findViewById<TextView>(R.id.tv_feedback_sum).text = "$current/$max"
        }
    }


}
