/*
 * Hosts the app's main screen: a bottom TabLayout with four tabs, each tab showing one lazily
 * created fragment in R.id.containerMain. Switching tabs hides every attached fragment and shows
 * or adds the chosen one in a single transaction. initData asks HomeViewModel for personal info
 * and the app version, and the observers set up in initViewModel handle the replies. A successful
 * profile reply stores the doctor fields in AccountManager and sets the push alias from the stored
 * ID. A newer server version opens an UpdatePopup. Back must be pressed twice within 2500 ms to
 * leave.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.jpush.android.api.JPushInterface

import com.google.android.material.tabs.TabLayout
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponse
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.ui.MedicalFragment
import com.pelvitec.threemedicallinkage.module.home.entity.VersionEntity
import com.pelvitec.threemedicallinkage.module.home.popup.UpdatePopup
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.entity.MineResponse
import com.pelvitec.threemedicallinkage.module.mine.ui.MemberFragment
import com.pelvitec.threemedicallinkage.module.news.ui.NewsFragment
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 首页
 */
class BusinessActivity : ViewModelActivity<HomeViewModel>() {

    ///////////////////////////////////////////////////////////////////////////
    // 伴生函数
    ///////////////////////////////////////////////////////////////////////////
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BusinessActivity::class.java).singleTop())
        }
    }

    override val layoutResId: Int = R.layout.activity_main

    /**
     * Each tab fragment is built once, on first selection, and then reused, so switching tabs
     * hides it rather than recreating it.
     */
    private val homeFragment by lazy { BusinessFragment() }

    private val circleFragment by lazy { MedicalFragment() }

    private val newsFragment by lazy { NewsFragment() }

    private val memberFragment by lazy { MemberFragment() }

    /**
     * This starts at -1 so that the first showFragment(0) call is not skipped by the equality
     * guard in showFragment.
     */
    private var currentTabPosition = -1

    /**
     * Set to the position of the tab being left, or 0 when the tab is null.
     */
    private var lastTabPosition = 0

    /**
     * The ViewModel is scoped to this activity and built by AndroidViewModelFactory with the
     * application.
     */
    override fun setViewModel(): HomeViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)
    }

    override fun initViewModel() {
        //获取个人信息
        this.viewModel.mineData.observe(this, object : Observer<HttpResponse<MineResponse>> {
            override fun onChanged(t: HttpResponse<MineResponse>) {
                // The base status handler runs for every reply, before the success check.
                handlerResponseStatus(t.status, t.statusTip)
                if (t?.status == HttpResponseStatus.Status.SUCCESS) {
                    // The user record is the first row of the first result set; if any level is
                    // missing, nothing is saved.
                    val userInfo = t.response?.result?.get(0)?.get(0)
                    if (userInfo != null) {
                        val info = userInfo
                        // Null fields are saved as empty strings; the verified flag is true only
                        // for an exact "Y".
                        AccountManager.saveDoctorInfo(
                            info.GKEY ?: "",
                            info.ID ?: "",
                            info.ORG_CODE ?: "",
                            info.USER_NAME ?: "",
                            info.ORG_NAME ?: "",
                            info.TELPHONE ?: "",
                            info.ID_CARD ?: "",
                            info.REAL_NAME_AUTHENTICATED == "Y"
                        )
                    }
                    // This runs on every successful reply, after the save, so it uses the freshly
                    // saved ID when a record came back and the previously stored one otherwise.
                    JPushInterface.setAlias(applicationContext, 666, AccountManager.getID())
                }
            }
        })
        this.viewModel.getVersionData.observe(this, object : Observer<HttpResponse<VersionEntity>> {
            override fun onChanged(t: HttpResponse<VersionEntity>) {
                if (t?.status == HttpResponseStatus.Status.SUCCESS) {
                    // For example, server version 12 against installed version code 11 opens the
                    // popup; 11 or lower shows nothing.
                    if ((t.response?.version ?: throw NullPointerException()) > CommonUtils.getVersionCode(
                            this@BusinessActivity
                        )
                    ) {
                        // The popup is kept in updateVersion; its callback passes the download
                        // url, or "" if absent, to CommonUtils.updateVersion.
                        updateVersion = UpdatePopup(this@BusinessActivity,
                            t.response?.content ?: "",
                            t.response?.upgrade ?: throw NullPointerException(),
                            {
                                CommonUtils.updateVersion(
                                    this@BusinessActivity,
                                    t.response?.url ?: ""
                                )
                            }).apply { showPopupWindow() }
                    }
                }
            }
        })
    }

    internal var updateVersion: UpdatePopup? = null

    /**
     * The tabs are added in the same order as the indices 0–3 used by showFragment.
     */
    override fun initUI() {
        super.initUI()
        findViewById<TabLayout>(R.id.bottomTab).apply {
            addTab(newTab().setCustomView(R.layout.item_tab_business))
            addTab(newTab().setCustomView(R.layout.item_tab_medical))
            addTab(newTab().setCustomView(R.layout.item_tab_information))
            addTab(newTab().setCustomView(R.layout.item_tab_member))
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    lastTabPosition = tab?.position ?: 0
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    var position = tab?.position ?: 0
                    // showFragment runs before currentTabPosition is updated, so its guard
                    // compares against the previously selected tab.
                    showFragment(position)
                    currentTabPosition = position
                }
            })
        }
        // The listener is attached after the tabs are added, so the first tab is shown by this
        // direct call; currentTabPosition stays -1 until a tab is selected.
        showFragment(0)
    }

    /**
     * Both requests run together; their results arrive through the observers registered in
     * initViewModel.
     */
    override fun initData() {
        viewModel.getPersonalInfomation()
        viewModel.getVersion()
    }


    private fun showFragment(index: Int) {
        if (currentTabPosition == index) return
        val showFragment = when (index) {
            0 -> homeFragment
            1 -> circleFragment
            2 -> newsFragment
            3 -> memberFragment
            else -> homeFragment
        }
        // The transaction begins with every attached fragment hidden, including the target; the
        // later show() in the same transaction reverses that for the target.
        val transaction = hideFragment()
        if (!showFragment.isAdded) {
            transaction.add(R.id.containerMain, showFragment)
        }
        // The fragment is added only on its first display; after that it is just shown and capped
        // at RESUMED.
        transaction.show(showFragment).setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
            .commit()
    }

    /**
     * 隐藏fragment
     */
    private fun hideFragment(): FragmentTransaction {
        val transaction = supportFragmentManager.beginTransaction()
        for (fragment in supportFragmentManager.fragments) {
            transaction.hide(fragment)
        }
        return transaction
    }

    private var lastBackPressMillis = 0L

    override fun onBackPressed() {
        // With lastBackPressMillis at 0, the first press always shows the hint. Presses at t and
        // t+2000 ms exit; at t+3000 ms the second press restarts the window and shows the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressMillis < 2500) {
            super.onBackPressed()
        } else {
            lastBackPressMillis = System.currentTimeMillis()
            toast(getString(R.string.exit_hint))
        }
    }

}
