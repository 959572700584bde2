/*
 * Lets the user enter health measurements and habits for a relative chosen from a list passed in
 * by the caller, then submit them through MineViewModel. The family list arrives as an intent
 * extra; initUI reads it and initData turns it into names for the relatives picker, whose callback
 * records the chosen index. Three lazily built pickers write the chosen smoking, drinking and diet
 * text into their labels. On submit, setInfo turns the on-screen fields into a fresh
 * UserHealthyData, and the baseData observer shows a toast and closes the screen once the save
 * reports SUCCESS.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.BaseResponse
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyData
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectDialog
import com.pelvitec.threemedicallinkage.module.mine.popup.SelectNumDialog
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.infoDietList
import com.pelvitec.threemedicallinkage.utils.infoStateList
import com.pelvitec.threemedicallinkage.utils.singleTop

class MyHealthInfoActivity : ViewModelActivity<MineViewModel>() {

    override fun setViewModel(): MineViewModel {
        // The ViewModel is scoped to this activity, so it survives configuration changes but not
        // leaving the screen.
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(MineViewModel::class.java)
    }

    override fun initViewModel() {
        // The observer is bound to this activity's lifecycle; only SUCCESS closes the screen,
        // while other statuses are passed to handlerResponseStatus alone and keep the form open.
        viewModel.baseData.observe(this, Observer<HttpResponse<BaseResponse>> {
            handlerResponseStatus(it.status, it.statusTip)
            when (it.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    toast(getString(R.string.get_success))
                    finish()
                }
                else -> {}
            }
        })
    }

    override val layoutResId = R.layout.activity_my_healthy_info

    /**
     * This list is read from the intent extra under the same key that start writes.
     */
    var familyData: ArrayList<FamilyData>? = null
    /**
     * The payload for the last submit; setInfo rebuilds it on each submit.
     */
    var item: UserHealthyData? = null
    /**
     * Index into both familyData and mList; it stays 0 until the relatives picker calls back.
     */
    var position: Int = 0
    private var selectNumDialog: SelectNumDialog? = null

    override fun initUI() {
        familyData = intent.getSerializableExtra("common_info") as ArrayList<FamilyData>?
        findViewById<TextView>(R.id.tv_myhealth_put).setOnClickListener {
            // Submitting is blocked while the relatives label is empty, which keeps an unchosen
            // relative from being sent.
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_health_relatives).text)) {
                toast(getString(R.string.hint_info_relatives))
                return@setOnClickListener
            }
            setInfo()
            // The trustee key and name come from the same familyData entry as position, so the
            // saved record matches the name shown in the label.
            viewModel.insertUserHealthy(familyData?.get(position)?.T_BASE_TRUSTEESHIP_GKEY.toString(), familyData?.get(position)?.T_BASE_TRUSTEESHIP_NAME.toString(), item)
        }
        findViewById<TextView>(R.id.tv_health_relatives).setOnClickListener {
            selectNumDialog?.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_health_smoking).setOnClickListener {
            smokingDialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_health_drinking).setOnClickListener {
            drinkDialog.showPopupWindow()
        }
        findViewById<TextView>(R.id.tv_health_structure).setOnClickListener {
            structureDialog.showPopupWindow()
        }
    }

    /**
     * Names are added in familyData order, so an index chosen in the picker is also a valid
     * familyData index.
     */
    var mList: ArrayList<String> = ArrayList()

    /**是否吸烟*/
    private val smokingDialog by lazy {
        SelectDialog(this, getString(R.string.hint_health_smoking), infoStateList) {
            findViewById<TextView>(R.id.tv_health_smoking).text = it
        }
    }

    /**是否喝酒*/
    private val drinkDialog by lazy {
        SelectDialog(this, getString(R.string.hint_health_drinking), infoStateList) {
            findViewById<TextView>(R.id.tv_health_drinking).text = it
        }
    }

    /**饮食结构*/
    private val structureDialog by lazy {
        SelectDialog(this, getString(R.string.hint_health_structure), infoDietList) {
            findViewById<TextView>(R.id.tv_health_structure).text = it
        }
    }

    override fun initData() {
        // An empty family list leaves mList empty, so the picker offers no choices and the
        // relatives label can't be filled from it.
        if (familyData!!.size > 0) {
            for (data in familyData!!) {
                mList.add(data.T_BASE_TRUSTEESHIP_NAME.toString())
            }
        }
        // The picker is built only after mList is filled, so it gets the full set of names.
        selectNumDialog = SelectNumDialog(this, getString(R.string.hint_info_relatives), mList) {
            position = it
            findViewById<TextView>(R.id.tv_health_relatives).text = familyData?.get(it)?.T_BASE_TRUSTEESHIP_NAME
        }
    }


    private fun setInfo() {
        // A new object on each submit keeps values from an earlier attempt from carrying over.
        item = UserHealthyData()
        //身高
        item?.T_BASE_USER_HEALTHY_HEIGHT = findViewById<EditText>(R.id.et_health_height).text.toString()
        //体重
        item?.T_BASE_USER_HEALTHY_WEIGHT = findViewById<EditText>(R.id.et_health_weight).text.toString()
        //脉搏
        item?.T_BASE_USER_HEALTHY_PULSE = findViewById<EditText>(R.id.et_health_pulse).text.toString()
        //血压
        item?.T_BASE_USER_HEALTHY_BLOOD_PRESSURE = findViewById<EditText>(R.id.et_health_blood).text.toString()
        //运动步数
        item?.T_BASE_USER_HEALTHY_STEPS = findViewById<EditText>(R.id.et_health_sports).text.toString()
        //是否喝酒,1:喝，0:不喝
        item?.T_BASE_USER_HEALTHY_IS_DRINK = if (findViewById<TextView>(R.id.tv_health_drinking).text == "是") "1" else "0"
        //是否吸烟,1:吸，0:不吸
        item?.T_BASE_USER_HEALTHY_IS_SMOKING = if (findViewById<TextView>(R.id.tv_health_smoking).text == "是") "1" else "0"
        //饮食结构，1:主、副食，2:荤、素混食，3:豆类及豆制品，4:鱼虾类，5:炒、炖，其余为6
        item?.T_BASE_USER_HEALTHY_DIETARY_STRUCTURE = if (findViewById<TextView>(R.id.tv_health_structure).text == "主、副食") "1"
        else if (findViewById<TextView>(R.id.tv_health_structure).text == "荤、素混食") "2"
        else if (findViewById<TextView>(R.id.tv_health_structure).text == "豆类及豆制品") "3"
        else if (findViewById<TextView>(R.id.tv_health_structure).text == "鱼虾类") "4"
        else if (findViewById<TextView>(R.id.tv_health_structure).text == "炒、炖") "5" else "6"
        //其他需要说明的
        item?.T_BASE_USER_HEALTHY_OTHER_INFO = findViewById<EditText>(R.id.et_health_other).text.toString()
    }

    companion object {
        /**
         * Stores the list under "common_info", the key that initUI reads back, and wraps the
         * intent with singleTop before starting the screen.
         */
        fun start(context: Context, familyData: ArrayList<FamilyData>?) {
            val bundle = Bundle().apply {
                putSerializable("common_info", familyData)
            }
            context.startActivity(
                singleTop(Intent(context, MyHealthInfoActivity::class.java).putExtras(bundle))
            )
        }
    }
}
