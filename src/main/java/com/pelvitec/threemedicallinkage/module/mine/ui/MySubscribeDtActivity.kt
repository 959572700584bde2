/*
 * Shows the details of one appointment handed over by start under the extra key "common_info".
 * initUI reads that extra into item, and initData copies its fields into the text views. initData
 * therefore depends on initUI having set item first; with item null, each field shows empty text.
 * No request is made, so the plain BaseViewModel is enough.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MySubscribeData
import com.pelvitec.threemedicallinkage.utils.singleTop
import androidx.lifecycle.ViewModelProvider

class MySubscribeDtActivity : ViewModelActivity<BaseViewModel>() {

    var item: MySubscribeData? = null

    companion object {
        fun start(context: Context, item: MySubscribeData) {
            val intent = Intent(context, MySubscribeDtActivity::class.java)
            // This key must match the one read back in initUI.
            intent.putExtra("common_info", item)
            context.startActivity(intent.singleTop())
        }
    }

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            BaseViewModel::class.java
        )
    }

    override val layoutResId: Int = R.layout.activity_my_subscribe_dt

    override fun initUI() {
        // Casting to the nullable type means a missing extra leaves item null instead of throwing.
        item = intent.getSerializableExtra("common_info") as MySubscribeData?
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_subscribe_success).text =
            getString(R.string.subscribe_success, item?.T_BASE_ORDER_REGISTR_MI_NO ?: "")
        // A null value passed to a TextView shows as empty text, so missing fields leave their
        // views blank.
        findViewById<TextView>(R.id.tv_subscribe_time).text =
            item?.T_BASE_ORDER_REGISTR_REGISTRATION_RESERVATION_TIME
        findViewById<TextView>(R.id.tv_subscribe_hospital).text =
            item?.T_BASE_ORDER_REGISTR_ORG_NAME
        findViewById<TextView>(R.id.tv_subscribe_department).text =
            item?.T_BASE_ORDER_REGISTR_REGISTRATION_DEPARTMENT_NAME
        findViewById<TextView>(R.id.tv_subscribe_doctor).text =
            item?.T_BASE_ORDER_REGISTR_VISITING_DOCTOR_NAME
        findViewById<TextView>(R.id.tv_subscribe_acount).text =
            item?.T_BASE_ORDER_REGISTR_RESIDENT_NAME
        findViewById<TextView>(R.id.tv_subscribe_sex).text = ""
        findViewById<TextView>(R.id.tv_subscribe_number).text = item?.T_BASE_ORDER_REGISTR_IDCARD
        findViewById<TextView>(R.id.tv_subscribe_phone).text =
            item?.T_BASE_ORDER_REGISTR_PATIENT_CONTACT_NUMBER
    }
}
