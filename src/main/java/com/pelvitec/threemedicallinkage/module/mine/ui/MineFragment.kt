/*
 * Shows the user's own profile page and its menu of entries. initData asks MineViewModel for
 * personal info, and the mineData observer shows the name and avatar and stores every returned
 * field through AccountManager. Four entries check AccountManager.authenticated first and, if it
 * is false, show a popup whose action opens AuthActivity. The auth entry instead asks the view
 * model, and the authData observer opens AuthenticatedActivity or AuthActivity depending on the
 * match flag. A RESULT_OK result with request code COMMON_INTENT reloads the profile.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.CircleImageView
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.ImageUtils

/**
 * 我的模块
 */
class MineFragment : ViewModelFragment<MineViewModel>() {


    /**
     * Holds the last profile row taken from mineData; it stays null until the first successful
     * load.
     */
    var mineInfo : MineResult?=null

    override fun setViewModel(): MineViewModel {
        val factory = ViewModelProvider.AndroidViewModelFactory(
            BaseApplication.INSTANCE
        )
        // The view model is scoped to the host activity, not to this fragment, so it outlives the
        // fragment view and is shared with anything else in that activity that asks for
        // MineViewModel.
        return ViewModelProvider(requireActivity(), factory).get(MineViewModel::class.java)
    }



    override fun initViewModel() {
        // Error and loading states go to handlerResponseStatus. Only on success is a screen
        // opened, and a null response or result counts as not matched.
        viewModel.authData.observe(this, Observer{
            handlerResponseStatus(it.status, it.statusTip)

            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                if (it.response?.result?.match == true) { // 已身份验证
                    AuthenticatedActivity.start(requireContext())
                } else { // 没有身份验证，去认证
                    AuthActivity.start(requireActivity())
                }
            }
        })
        viewModel.mineData.observe(this){
            handlerResponseStatus(it.status, it.statusTip)

            if(it.status== HttpResponseStatus.Status.SUCCESS){
                // The result is a nested list, and only the first entry of its first inner list is
                // used as the profile.
                mineInfo = it.response?.result?.get(0)?.get(0)
                setInfo(mineInfo)
            }
        }
    }



    /**
     * Built lazily, so the popup is created on the first tap of the hotline entry, and its confirm
     * action runs CommonUtils.setRingUp with the host activity.
     */
    private val commonPopupWindow: CommonPopupWindow by lazy {
        CommonPopupWindow(context, getString(R.string.tv_mobile)) {
            CommonUtils.setRingUp(requireActivity())
        }
    }

    /**
     * One shared popup is reused by every entry that needs authentication first.
     */
    private val authRemind: CommonPopupWindow by lazy {
        CommonPopupWindow(context, getString(R.string.tv_auth_content)) {
            AuthActivity.start(requireContext())
        }
    }

    override val layoutResId: Int = R.layout.fragment_mine

    override fun initUI(rootView: View, savedInstanceState: Bundle?) {
      requireView().findViewById<ImageView>(R.id.iv_mine_set).setOnClickListener {//设置
          SetActivity.start(requireActivity())
      }
        requireView().findViewById<TextView>(R.id.tv_info_self).setOnClickListener {//个人信息
            InfoActivity.start(requireActivity(), AccountManager.getGkey())

        }
        requireView().findViewById<TextView>(R.id.tv_info_subscribe).setOnClickListener {//我的预约
            if (AccountManager.authenticated) {
                MySubscribeActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }

        }
        requireView().findViewById<TextView>(R.id.tv_info_medical).setOnClickListener {//个人病历
            if (AccountManager.authenticated) {
                MedicalInfoActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_info_health).setOnClickListener {//健康档案
            if (AccountManager.authenticated) {
                MyHealthInfoListActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_info_appeal).setOnClickListener {
            if (AccountManager.authenticated) {
                AppealActivity.start(requireActivity())
            } else {
                authRemind.showPopupWindow()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_info_auth).setOnClickListener {//我的认证
           // No screen opens here. Navigation waits for the authData observer in initViewModel.
           viewModel.isRealNameAuthorized()

        }
        requireView().findViewById<TextView>(R.id.tv_info_feedback).setOnClickListener {//帮助反馈
            FeedBackActivity.start(requireActivity())
        }
        requireView().findViewById<TextView>(R.id.tv_info_call).setOnClickListener {//客服热线
            commonPopupWindow.showPopupWindow()
        }
        requireView().findViewById<TextView>(R.id.tv_info_set).setOnClickListener {//设置

            SetActivity.start(requireActivity())
        }
    }

    override fun initData() {
        viewModel.getPersonalInfomation()
    }

    private fun setInfo(mineInfo: MineResult?) {

        requireView().findViewById<TextView>(R.id.tv_mine_name).text = mineInfo?.USER_NAME
        // A missing avatar URL is saved and loaded as an empty string.
        AccountManager.saveAvatar(mineInfo?.AVATAR_URL?:"")
        ImageUtils.loadAvatarImage(requireContext(),  requireView().findViewById<CircleImageView>(R.id.iv_mine_avatar), mineInfo?.AVATAR_URL?:"")
        // Every null field becomes an empty string. The authenticated flag is true only when
        // REAL_NAME_AUTHENTICATED is exactly "Y", so any other value or null stores false.
        AccountManager.saveUserInfo(mineInfo?.GKEY?:"", mineInfo?.ID?:"",mineInfo?.USER_NAME?:"",mineInfo?.ID_CARD?:"",mineInfo?.TELPHONE?:"",mineInfo?.BIRTH?:"", mineInfo?.MEDICARE_CARD?:"",mineInfo?.REAL_NAME_AUTHENTICATED =="Y",mineInfo?.AVATAR_URL?:"")

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result code or request code is ignored and leaves the shown profile as it was.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    COMMON_INTENT -> {
                        initData()
                    }
                }
            }
        }
    }


}
