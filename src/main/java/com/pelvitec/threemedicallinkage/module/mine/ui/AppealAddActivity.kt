/*
 * Collects a title, a description and a type for a new appeal and sends them through the view
 * model. The type comes from a selection dialog that writes the chosen label into the type text
 * view. On submit, that label is mapped to a code string. When the view model reports success, the
 * screen shows a toast, sets RESULT_OK and finishes, which the list screen treats as a signal to
 * reload.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.selectList
import com.pelvitec.threemedicallinkage.utils.singleTop

class AppealAddActivity : ViewModelActivity<MineViewModel>() {

    companion object {
        /**
         * Takes an Activity rather than a Context because startActivityForResult needs one.
         * COMMON_INTENT is the code the calling screen checks in onActivityResult.
         */
        fun start(context: Activity) {
            context.startActivityForResult(
                singleTop(
                    Intent(
                        context,
                        AppealAddActivity::class.java
                    )
                ), COMMON_INTENT
            )
        }
    }

    override fun setViewModel(): MineViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(MineViewModel::class.java)

    override fun initViewModel() {
        // Only SUCCESS closes the screen. Other statuses go to handlerResponseStatus and leave the
        // form open so it can be submitted again.
        viewModel.addAppealData.observe(this) {
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.get_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override val layoutResId: Int = R.layout.activity_appeal_add

    /**
     * Built on the first tap of the type field. Its callback writes the chosen string straight
     * into the type view, which is the only place the choice is kept.
     */
    private val selectDialog: SelectDialog by lazy {
        SelectDialog(
            this@AppealAddActivity,
            getString(R.string.choose_type),
            selectList
        ) { str ->
            findViewById<TextView>(R.id.tv_appeal_type).text = str
        }
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_appeal_type).setOnClickListener {
            selectDialog.showPopupWindow()
        }

        findViewById<TextView>(R.id.tv_appeal_add).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_appeal_title).text.toString()
            val describe = findViewById<EditText>(R.id.et_appeal_describe).text.toString()
            //类型
            val type = findViewById<TextView>(R.id.tv_appeal_type).text.toString()
           // The first label maps to "1" and the second to "2". Any other text in the type view
           // maps to "0". The comparison is exact, so a label differing by one character also
           // falls through to "0".
           val t= if(type=="医保使用")
                "1"
            else if(findViewById<TextView>(R.id.tv_appeal_type).text.toString()=="医疗事故")
                "2"
            else "0"
            val typefinal = t
            // Title and description are sent exactly as typed, with no trimming or empty check
            // beforehand.
            viewModel.insertAppealInfo(title, typefinal, describe)



        }


    }

    override fun initData() {

    }

}
