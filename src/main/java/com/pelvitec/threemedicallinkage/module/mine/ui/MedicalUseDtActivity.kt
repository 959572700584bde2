/*
 * Shows every field of one insurance usage record picked on the list screen. start puts the record
 * into the intent under "common_info", and initUI reads it back into item. initUI also wires a tap
 * on the price label to show or hide an extra section. initData then copies the record's fields
 * into the text views, so initUI must run before initData or item is still null. No data is loaded
 * through the view model.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MedicalUseData
import com.pelvitec.threemedicallinkage.utils.singleTop

import androidx.lifecycle.ViewModelProvider

/**
 * @Description  医保使用记录
 */
class MedicalUseDtActivity : ViewModelActivity<BaseViewModel>() {

    companion object {
        fun start(context: Context, item: MedicalUseData) {
            context.startActivity(singleTop(Intent(context, MedicalUseDtActivity::class.java).putExtra("common_info", item)))
        }
    }

    var item: MedicalUseData? = null

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)
    }

    override val layoutResId: Int = R.layout.activity_medical_use_dt

    override fun initUI() {
        // The key must match the one used in start; if the extra is missing, item stays null.
        item = intent.getSerializableExtra("common_info") as MedicalUseData?

        //切换 rl_medical_use_hind 的显示
        findViewById<TextView>(R.id.tv_medical_use_count).setOnClickListener {
            // The flag is read before it is flipped. A tap while not selected hides
            // rl_medical_use_hind and selects the label, and a tap while selected shows it and
            // clears the selection, so visibility and the flag alternate.
            if(it.isSelected){
                findViewById<RelativeLayout>(R.id.rl_medical_use_hind).visibility = View.VISIBLE
            }else{
                findViewById<RelativeLayout>(R.id.rl_medical_use_hind).visibility = View.GONE
            }
            it.isSelected = !it.isSelected
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_medical_use_b).text = item?.T_BASE_MEDICAL_INSURANCE_DEP_NAME
        findViewById<TextView>(R.id.tv_medical_use_c).text = item?.T_BASE_MEDICAL_INSURANCE_CREATOR
        findViewById<TextView>(R.id.tv_medical_use_d).text = item?.T_BASE_MEDICAL_INSURANCE_CHANGED
        findViewById<TextView>(R.id.tv_medical_use_e).text = item?.T_BASE_MEDICAL_INSURANCE_CREATED

        findViewById<TextView>(R.id.tv_medical_use_name).text = item?.T_BASE_MEDICAL_INSURANCE_NAME
        // The price fills both this label, which is also the toggle above, and tv_medical_use_k.
        // toString on the nullable chain gives the text "null" when item or the price is null.
        findViewById<TextView>(R.id.tv_medical_use_count).text = item?.T_BASE_MEDICAL_INSURANCE_PRICE.toString()
        findViewById<TextView>(R.id.tv_medical_use_g).text = item?.T_BASE_MEDICAL_INSURANCE_SOCIAL_INSURANCE_CONTENT
        findViewById<TextView>(R.id.tv_medical_use_h).text = item?.T_BASE_MEDICAL_INSURANCE_CHARGING_ITEM_LEVEL
        findViewById<TextView>(R.id.tv_medical_use_i).text = item?.T_BASE_MEDICAL_INSURANCE_CHARGING_ITEM_TYPE
        findViewById<TextView>(R.id.tv_medical_use_j).text = item?.T_BASE_MEDICAL_INSURANCE_CHARGING_TYPE

        findViewById<TextView>(R.id.tv_medical_use_k).text = item?.T_BASE_MEDICAL_INSURANCE_PRICE.toString()
        findViewById<TextView>(R.id.tv_medical_use_l).text = item?.T_BASE_MEDICAL_INSURANCE_NUM
        findViewById<TextView>(R.id.tv_medical_use_m).text = item?.T_BASE_MEDICAL_INSURANCE_COST.toString()
        // Shows the self-pay scale with the medical_use_hint string appended after it.
        findViewById<TextView>(R.id.tv_medical_use_n).text = item?.T_BASE_MEDICAL_INSURANCE_SEFT_SCALE + getString(R.string.medical_use_hint)
    }

}
