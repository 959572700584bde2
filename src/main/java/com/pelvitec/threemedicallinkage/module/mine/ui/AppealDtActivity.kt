/*
 * Shows a read-only detail screen for one appeal record. `start` packs an `AppealData` into the
 * intent, `initUI` reads it back into `appealData`, and `initData` copies its fields into the
 * layout's text views, turning the type and progress codes into fixed labels.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.AuthPopupWindow
import com.pelvitec.threemedicallinkage.module.mine.entity.AppealData
import com.pelvitec.threemedicallinkage.utils.singleTop
import android.widget.TextView

class AppealDtActivity: ViewModelActivity<BaseViewModel>() {

    /**
     * Null until `initUI` reads the extra; every read below uses safe calls, so a missing record
     * leaves the fields blank instead of crashing.
     */
    var appealData: AppealData? = null


    private val authPopupWindow: AuthPopupWindow by lazy {
        AuthPopupWindow(this,getString(R.string.tv_hint_auth),getString(R.string.tv_to_auth)){
            AuthActivity.start(this)
        }
    }

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(this,ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.activity_appeal_dt

    override fun initUI() {
        appealData = intent.getSerializableExtra(APPEAL_INFO) as AppealData?
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_appeal_man).text = appealData?.T_BASE_APPEAL_INFO_RESIDENT_NAME
        // Only the code "1" picks the first label; any other code, and a null record, shows the
        // second.
        findViewById<TextView>(R.id.tv_appeal_type).text = if(appealData?.T_BASE_APPEAL_INFO_TYPE == "1") "医保使用" else "医疗事故"
        findViewById<TextView>(R.id.tv_appeal_describe).text = appealData?.T_BASE_APPEAL_INFO_CONTENT
        // "1" and "2" map to their own labels; every other value, including null, falls through to
        // the finished state.
        findViewById<TextView>(R.id.tv_appeal_state).text = when(appealData?.T_BASE_APPEAL_INFO_PROGRESS){
            "1"->"已提交"
            "2"->"处理中"
            else->"处理结束"
        }
        findViewById<TextView>(R.id.tv_appeal_time).text = appealData?.T_BASE_APPEAL_INFO_CREATED
        findViewById<TextView>(R.id.tv_appeal_result).text = appealData?.T_BASE_APPEAL_INFO_RESULT
    }

    companion object{

        /**
         * Intent key shared by `start`, which writes the record, and `initUI`, which reads it.
         */
        private var APPEAL_INFO = "appeal_info"

        /**
         * Starts this screen in single-top mode, with the record serialized into the intent extra.
         */
        fun start(context: Context,appealData: AppealData){
            val intent = Intent(context, AppealDtActivity::class.java).putExtra(APPEAL_INFO,appealData)
            context.startActivity(intent.singleTop())
        }
    }

}
