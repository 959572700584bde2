/*
 * Shows a health profile header for either the signed-in account or one family member, and links
 * from it to the related record screens. The "common_sum" extra picks the mode: 0 means the
 * account's own profile, and a positive value means a family member. Each onResume reloads the
 * header for the current mode. Own-account data arrives through healthInfoData and is drawn by
 * setHealth. Family data arrives through healthInfo2Data and is drawn by setHealthInfo. Both
 * renderers write the same name, age and avatar views, so whichever response arrives last is what
 * is shown.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.entity.FamilyData
import com.pelvitec.threemedicallinkage.module.home.entity.HealthInfoResult
import com.pelvitec.threemedicallinkage.module.home.entity.InfoToResultData
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.ui.InfoActivity
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.CircleImageView
import com.pelvitec.threemedicallinkage.utils.DateFormatUtils
import com.pelvitec.threemedicallinkage.utils.FAMILY_INFO
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class HealthyActivity : ViewModelActivity<HomeViewModel>() {

    companion object {
        /**
         * Puts no "common_sum" extra, so initUI reads the position as 0 and the screen opens in
         * own-account mode.
         */
        fun start(context: Context, gKey: String) {
            val i = Intent(context, HealthyActivity::class.java).putExtra("common_key", gKey)
            context.startActivity(singleTop(i))
        }

        /**
         * The position must be positive for familyData to be read back; with a position of 0 the
         * FamilyData extra is sent but ignored.
         */
        fun start(context: Context, gKey: String, position: Int, familyData: FamilyData) {
            val i = Intent(context, HealthyActivity::class.java).putExtra("common_key", gKey)
                .putExtra("common_sum", position).putExtra("common_info", familyData)
            context.startActivity(singleTop(i))
        }
    }

    /**
     * Set only in family mode or by a returned result, and null otherwise; null makes the visit
     * link use the start variant that takes a flag of 1.
     */
    var familyData: FamilyData? = null
    var position: Int = 0
    var gKey: String? = ""

    override val layoutResId = R.layout.activity_healthy
    override fun setViewModel() =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(
            HomeViewModel::class.java
        )

    override fun initViewModel() {
        // Feeds the own-account header from the request made in onResume when the position is 0.
        viewModel.healthInfoData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                setHealth(it.response?.result)
            }
        })

        viewModel.healthInfo2Data.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                // Only the first data row of the first result is drawn. A missing or empty list
                // leaves the header as it was, so an earlier response or the layout defaults stay
                // on screen.
                if ((it.response?.result?.firstOrNull()?.result?.data?.size ?: 0) > 0) {
                    setHealthInfo(it.response?.result?.firstOrNull()?.result?.data?.get(0))
                }
            }
        })
    }

    override fun initUI() {
        position = intent.getIntExtra("common_sum", 0)
        gKey = intent.getStringExtra("common_key")

        // A positive position means a family member's record is shown
        if (position > 0) {
            // The cast is to a nullable type, so a missing extra yields null instead of throwing.
            familyData = intent.getSerializableExtra("common_info") as FamilyData?
            findViewById<TitleBar>(R.id.titleBar).showRight(false)
        } else {
            // Only own-account mode gets the title bar's right action; family mode hides it.
            findViewById<TitleBar>(R.id.titleBar).setRightClickListener(View.OnClickListener {
                TestSetActivity.start(this@HealthyActivity, gKey.toString())
            })
        }

        findViewById<ImageView>(R.id.img_health_info).setOnClickListener(View.OnClickListener {
            // Own mode opens profile editing; family mode opens the family editor with the held
            // familyData, which onActivityResult may have replaced.
            if (position == 0) {
                InfoActivity.start(this@HealthyActivity, gKey.toString())
            } else {
                FamilyAddActivity.start(this@HealthyActivity, 1, familyData)
            }
        })

        findViewById<TextView>(R.id.tvHealthyVisit).setOnClickListener(View.OnClickListener {
            if (familyData == null) VisitRecordActivity.start(this@HealthyActivity, gKey.toString(), 1)
            else VisitRecordActivity.start(this@HealthyActivity, gKey.toString(), familyData)
        })

        findViewById<TextView>(R.id.tvHealthyTest).setOnClickListener(View.OnClickListener {
            TestRecordActivity.start(this@HealthyActivity, gKey.toString())
        })

        findViewById<TextView>(R.id.tvHealthyDaily).setOnClickListener(View.OnClickListener {
            HealthyInfoActivity.start(this@HealthyActivity, gKey.toString())
        })

        findViewById<TextView>(R.id.tvHealthyWear).setOnClickListener(View.OnClickListener {
            WearListActivity.start(this@HealthyActivity, gKey.toString())
        })
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // The reload happens here rather than in initData, so coming back from the edit screens
        // refreshes the header.
        if (position == 0) {
            // Uses the account's stored gKey, not the one passed in the intent.
            viewModel.getUserDetailByGkey(AccountManager.getGkey())
        } else {
            viewModel.queryResidentPaymentDetail(gKey.toString())
        }
    }

    private fun setHealth(item: HealthInfoResult?) {
        findViewById<TextView>(R.id.tv_health_name).text = item?.USER_NAME ?: ""
        val gender = item?.GENDER ?: ""
        findViewById<TextView>(R.id.tv_health_age).text =
            DateFormatUtils.getAgeByBirthday(item?.BIRTH).toString() + "岁  " + gender
        // The avatar always comes from the account, not from the response.
        ImageUtils.loadAvatarImage(
            this,
            findViewById<CircleImageView>(R.id.iv_health_avater),
            AccountManager.avatar
        )
    }

    private fun setHealthInfo(item: InfoToResultData?) {
        findViewById<TextView>(R.id.tv_health_name).text = item?.T_BASE_RESIDENT_PAYMENT_DETAIL_FULL_NAME
        // The age is taken straight from the response, while setHealth derives it from a birthday.
        findViewById<TextView>(R.id.tv_health_age).text =
            item?.T_BASE_RESIDENT_PAYMENT_DETAIL_AGE.toString() + "岁  " + item?.T_BASE_RESIDENT_PAYMENT_DETAIL_GENDER
        ImageUtils.loadAvatarImage(
            this,
            findViewById<CircleImageView>(R.id.iv_health_avater),
            item?.AVATAR_URL ?: ""
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results leave the current familyData untouched.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            COMMON_INTENT -> {
                // Only the held data is replaced here; the header is redrawn by the onResume
                // reload that follows the returned result.
                familyData = data?.getSerializableExtra(FAMILY_INFO) as FamilyData?
            }
        }
    }
}
