/*
 * Runs the personal-center tab. It gets MineViewModel scoped to its host activity and requests
 * personal info in initData. On a successful response it keeps the first record in mineInfo, shows
 * the name and avatar, and stores the avatar URL through AccountManager. initUI connects each row
 * tap either to another screen or to a popup for making a phone call.
 */
package com.pelvitec.threemedicallinkage.module.mine.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus.Status
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResult
import com.pelvitec.threemedicallinkage.module.mine.vm.MineViewModel
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.ImageUtils

/**
 * 个人中心
 */
class MemberFragment : ViewModelFragment<MineViewModel>() {

    /**
     * Holds the last record loaded on success. It is null before any success or when the result
     * lists are empty, and code outside the fragment can read it.
     */
    var mineInfo: MineResult? = null

    /**
     * The popup is built on the first tap of the call row, not when the fragment is created. Its
     * callback places the call through CommonUtils.
     */
    private val commonPopupWindow: CommonPopupWindow by lazy {
        CommonPopupWindow(context, getString(R.string.tv_mobile)) {
            //拨打电话
            CommonUtils.setRingUp(requireActivity())
        }
    }

    override fun initViewModel() {
        viewModel.mineData.observe(this,
            { response ->
                handlerResponseStatus(response.status, response.statusTip)

                when (response.status) {
                    Status.SUCCESS -> {
                        mineInfo = response.response?.result?.getOrNull(0)?.getOrNull(0)
                        setInfo(mineInfo)
                    }
                    else -> {}
                }

            })
    }

    /**
     * The view model is scoped to requireActivity(), so this fragment and other users of the same
     * activity's provider share one instance and its mineData.
     */
    override fun setViewModel(): MineViewModel =
        ViewModelProvider(
            requireActivity(),
            ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        ).get(MineViewModel::class.java)

    override val layoutResId: Int = R.layout.fragment_member

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_member_self)
            .setOnClickListener {
                MemberActivity.start(requireContext())
            }
        // The edit icon and the settings row further down both open SetActivity.
        requireView().findViewById<ImageView>(R.id.iv_member_edit)
            .setOnClickListener {
                SetActivity.start(requireContext())
            }
        requireView().findViewById<TextView>(R.id.tv_member_car)
            .setOnClickListener {
                CarActivity.start(requireContext())
            }
        requireView().findViewById<TextView>(R.id.tv_member_feedback)
            .setOnClickListener {
                FeedBackActivity.start(requireContext())
            }
        requireView().findViewById<TextView>(R.id.tv_member_call)
            .setOnClickListener {
                commonPopupWindow.showPopupWindow()
            }
        requireView().findViewById<TextView>(R.id.tv_member_set)
            .setOnClickListener {
                SetActivity.start(requireContext())
            }
    }

    override fun initData() {
        viewModel.getPersonalInfomation()
    }

    @SuppressLint("SetTextI18n")
    private fun setInfo(mineInfo: MineResult?) {
        requireView().findViewById<TextView>(R.id.tv_member_name).text = mineInfo?.USER_NAME
        // Unlike MemberActivity, a null record or URL does not skip this step. An empty string is
        // saved and loaded, which overwrites the stored avatar with it.
        AccountManager.saveAvatar(mineInfo?.AVATAR_URL ?: "")
        ImageUtils.loadAvatarImage(requireContext(), requireView().findViewById(R.id.iv_mine_avatar),mineInfo?.AVATAR_URL?:"")
    }

}
