/*
 * Shows the booking confirmation for one doctor slot that arrives as the "common_info" extra, and
 * submits the booking through HomeViewModel. initUI stores the extra in item, and initData fills
 * the labels from item and AccountManager, so the item-based labels stay blank unless initUI has
 * already run. Confirming checks the ID-number label and the stored birth, copies the account
 * fields into item, then calls queryOutpatientInfo. The subscribeResult observer decodes the reply
 * and, on success, returns RESULT_OK to the caller that started this screen with COMMON_INTENT.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.DepDoctorData
import com.pelvitec.threemedicallinkage.module.home.entity.StateEntity
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.singleTop

class SubscribeActivity : ViewModelActivity<HomeViewModel>() {

    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        // Every emission goes through handlerResponseStatus first, and only a SUCCESS status is
        // parsed further.
        viewModel.subscribeResult.observe(this) { response ->
            handlerResponseStatus(response.status, response.statusTip)
            if (response.status == HttpResponseStatus.Status.SUCCESS) {
                // The payload is a JSON string in the first result entry, decoded here into
                // StateEntity.
                val result = Gson().fromJson(response.response?.result?.get(0)?.result, StateEntity::class.java)
                // Only code "0" counts as a booking. RESULT_OK then reaches the caller's
                // onActivityResult under COMMON_INTENT.
                if (result.code == "0") {
                    toast(getString(R.string.get_success))
                    setResult(RESULT_OK)
                    finish()
                } else toast(getString(R.string.get_fail))
            }
        }
    }

    /**
     * The slot being booked. It is null when the extra is missing, and then the safe calls in
     * setInfo and initData do nothing.
     */
    var item: DepDoctorData? = null
    override val layoutResId: Int = R.layout.activity_subscribe

    override fun initUI() {
        item = intent.getSerializableExtra("common_info") as DepDoctorData?
        findViewById<TextView>(R.id.tv_subscribe_comfirm).setOnClickListener {
            val number = findViewById<TextView>(R.id.tv_subscribe_number)
            // This label is filled from AccountManager.idCard in initData, so an empty label means
            // the account has no ID number.
            if (TextUtils.isEmpty(number.text)) {
                toast("请完善个人信息!")
            } else if (TextUtils.isEmpty(AccountManager.birth)) {
                toast("没有填写生日信息，挂号失败!")
            } else {
                // setInfo has to run before the query so that the request object carries the
                // account's name, ID, phone and birth.
                setInfo()
                viewModel.queryOutpatientInfo(item)
            }
        }
    }

    /**
     * Writes into the same DepDoctorData instance that is then passed to queryOutpatientInfo.
     */
    private fun setInfo() {
        item?.userName = AccountManager.nickname
        item?.idCard = AccountManager.idCard
        item?.mobile = AccountManager.phone
        item?.birth = AccountManager.birth
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_subscribe_time).text = item?.CHANGEDTime
        findViewById<TextView>(R.id.tv_subscribe_hospital).text = item?.MEDICAL_NAME
        findViewById<TextView>(R.id.tv_subscribe_department).text = item?.DEPT_NAME
        findViewById<TextView>(R.id.tv_subscribe_doctor).text = item?.DOCTOR_NAME
        findViewById<TextView>(R.id.tv_subscribe_acount).text = AccountManager.nickname
        findViewById<TextView>(R.id.tv_subscribe_number).text = AccountManager.idCard
        findViewById<TextView>(R.id.tv_subscribe_phone).text = AccountManager.phone
    }

    companion object {
        fun start(context: Activity, item: DepDoctorData?) {
            // COMMON_INTENT is the request code checked in SubscribeListActivity.onActivityResult
            context.startActivityForResult(
                Intent(context, SubscribeActivity::class.java)
                    .putExtra("common_info", item).singleTop(),
                COMMON_INTENT
            )
        }
    }
}
