/*
 * Shows a member's personal details. initData asks MineViewModel for personal info. The observer
 * set up in initViewModel receives each mineData response and passes its status to
 * handlerResponseStatus. Only on success does it take the first record from the nested result
 * lists and write its fields into the text views and avatar. Other screens open it through start.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus.Status
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.ImageUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 成员个人信息
 */
class MemberActivity : ViewModelActivity<MineViewModel>() {

    override fun initViewModel() {
        viewModel.mineData.observe(this,
            { response ->
                handlerResponseStatus(response.status, response.statusTip)

                // Any status other than success stops after handlerResponseStatus and leaves the
                // views untouched.
                when (response.status) {
                    Status.SUCCESS -> {
                        // The result is a list of lists. A null response, or an empty outer or
                        // inner list, gives null instead of throwing.
                        setInfo(response.response?.result?.getOrNull(0)?.getOrNull(0))
                    }
                    else -> {}
                }

            })
    }

    override fun setViewModel(): MineViewModel =
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(this.application)
        ).get(MineViewModel::class.java)

    override val layoutResId: Int = R.layout.activity_member

    override fun initData() {
        viewModel.getPersonalInfomation()


    }

    @SuppressLint("SetTextI18n")
    private fun setInfo(mine: MineResult?) {
        // With a null record, each text view is set to null, which empties it.
        findViewById<TextView>(R.id.tv_member_name).text = mine?.USER_NAME
        findViewById<TextView>(R.id.tv_member_sex).text = mine?.GENDER
        findViewById<TextView>(R.id.tv_member_num).text= mine?.MEDICARE_CARD
        findViewById<TextView>(R.id.tv_member_job).text = mine?.ORG_NAME
        findViewById<TextView>(R.id.tv_member_organ).text = mine?.ORG_NAME
        findViewById<TextView>(R.id.tv_member_department).text = mine?.DEPARTMENTS
        findViewById<TextView>(R.id.tv_member_offices).text = mine?.ORG_NAME

        // The avatar loads only for a non-empty URL, so a missing URL leaves the image view as it
        // was. The empty fallback below only meets the non-null parameter.
        if (!TextUtils.isEmpty(mine?.AVATAR_URL)) {
            ImageUtils.loadAvatarImage(
                this,
                findViewById(R.id.img_avatar),
                mine?.AVATAR_URL ?: ""
            )
        }
    }

    companion object {
        /**
         * Opens this screen from any context, with the intent passed through the singleTop helper.
         */
        fun start(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    MemberActivity::class.java
                ).singleTop()
            )
        }

    }
}
