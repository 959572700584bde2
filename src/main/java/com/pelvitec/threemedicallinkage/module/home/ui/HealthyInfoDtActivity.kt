/*
 * Shows one health record as read-only text. start packs a UserHealthyData into the launch intent
 * under the key "common_info", and initUI reads it back into userData. initData then copies each
 * field into the layout's text views.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.UserHealthyData
import com.pelvitec.threemedicallinkage.utils.singleTop

class HealthyInfoDtActivity :ViewModelActivity<BaseViewModel>() {
    companion object {
        /**
         * The extra key must match the one read in initUI. The intent is passed through singleTop
         * before it is launched.
         */
        fun start(context: Context, item: UserHealthyData) {
            context.startActivity(
                singleTop(
                    Intent(context, HealthyInfoDtActivity::class.java)
                        .putExtra("common_info", item)
                )
            )
        }
    }

    override val layoutResId: Int = R.layout.activity_healthy_info_dt
    /**
     * Stays null when the activity was launched without the extra; every read below allows for
     * that with a fallback.
     */
    var userData: UserHealthyData? = null

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(BaseViewModel::class.java)
    }

    override fun initUI() {
        // Casting to the nullable type lets a missing extra leave userData null.
        userData = intent.getSerializableExtra("common_info") as UserHealthyData?
    }

    /**
     * Depends on initUI having set userData first. With null data, the plain fields show an empty
     * string, formatted hints get an empty argument, and the yes/no and diet fields show their
     * negative and catch-all labels.
     */
    override fun initData() {
        findViewById<TextView>(R.id.tv_healthdt_time).text = userData?.T_BASE_USER_HEALTHY_CREATED?:""
        findViewById<TextView>(R.id.tv_healthdt_man).text = userData?.T_BASE_USER_HEALTHY_CREATOR?:""
        // The field value fills the resource's format argument; for example, a height of "170" is
        // placed into health_height_hint.
        findViewById<TextView>(R.id.tv_healthdt_height).text = getString(R.string.health_height_hint,userData?.T_BASE_USER_HEALTHY_HEIGHT?:"")
        findViewById<TextView>(R.id.tv_healthdt_weight).text = getString(R.string.health_weight_hint,userData?.T_BASE_USER_HEALTHY_WEIGHT?:"")
        findViewById<TextView>(R.id.tv_healthdt_pulse).text = getString(R.string.health_hearts_hint,userData?.T_BASE_USER_HEALTHY_PULSE?:"")
        findViewById<TextView>(R.id.tv_healthdt_blood).text = getString(R.string.health_blood_hint,userData?.T_BASE_USER_HEALTHY_BLOOD_PRESSURE?:"")
        findViewById<TextView>(R.id.tv_healthdt_spets).text = getString(R.string.health_sports_hint,userData?.T_BASE_USER_HEALTHY_STEPS?:"")
        // Only the exact string "1" counts as yes; "0", null or any other value shows tv_false.
        findViewById<TextView>(R.id.tv_healthdt_is_drinking).text = if (userData?.T_BASE_USER_HEALTHY_IS_DRINK == "1") getString(R.string.tv_sure) else getString(R.string.tv_false)
        findViewById<TextView>(R.id.tv_healthdt_is_smoking).text = if (userData?.T_BASE_USER_HEALTHY_IS_SMOKING == "1") getString(R.string.tv_sure) else getString(R.string.tv_false)
        // Codes "1" through "5" each pick a fixed dietary label; any other code, including null,
        // falls to the last catch-all label.
        findViewById<TextView>(R.id.tv_healthdt_structure).text = when(userData?.T_BASE_USER_HEALTHY_DIETARY_STRUCTURE){
            "1" ->"主、副食"
            "2" ->"荤、素混食"
            "3" ->"豆类及豆制品"
            "4" ->"鱼虾类"
            "5" ->"炒、炖"
            else ->"其他"
        }
        findViewById<TextView>(R.id.tv_healthdt_other).text = userData?.T_BASE_USER_HEALTHY_OTHER_INFO?:""
    }
}
