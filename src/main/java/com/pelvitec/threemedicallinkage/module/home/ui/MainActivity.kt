/*
 * Hosts a five-tab bottom bar that swaps lazily created fragments inside one container, and loads
 * the user's profile and version info at startup. initUI builds the tabs and their listener and
 * shows the first fragment. initData starts two requests whose LiveData results are handled in
 * initViewModel: one saves the account and sets the push alias, the other may show an update
 * popup. currentTabPosition is shared by the showFragment guard, the tab listener and the
 * onActivityResult routing. The tab at position 2 opens only for authenticated users.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.google.android.material.tabs.TabLayout
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.access.ui.AccessFragment
import com.pelvitec.threemedicallinkage.module.circle.ui.MedicalFragment
import com.pelvitec.threemedicallinkage.module.home.popup.CommonPopupWindow
import com.pelvitec.threemedicallinkage.module.home.popup.UpdatePopup
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.module.mine.ui.AuthActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MineFragment
import com.pelvitec.threemedicallinkage.module.news.ui.NewsFragment
import com.pelvitec.threemedicallinkage.utils.CommonUtils
import com.pelvitec.threemedicallinkage.utils.singleTop

class MainActivity : ViewModelActivity<HomeViewModel>() {
    override val layoutResId: Int = R.layout.activity_main
    private val homeFragment: HomeFragment by lazy {
        HomeFragment()
    }
    private val circleFragment: MedicalFragment by lazy {
        MedicalFragment()
    }

    private val accessFragment: AccessFragment by lazy {
        AccessFragment()
    }

    private val newsFragment: NewsFragment by lazy {
        NewsFragment()
    }

    private val myFragment: MineFragment by lazy {
        MineFragment()
    }
    /**
     * -1 means no tab has been recorded yet, so the first showFragment(0) call in initUI is not
     * skipped by the guard in showFragment.
     */
    var currentTabPosition = -1
    /**
     * Holds the most recently unselected tab. It is used to undo a refused switch to tab 2.
     */
    var lastTabPosition: Int = 0
    /**
     * Starting at 0 makes the first back press always show the hint, because the elapsed time is
     * far above 2500.
     */
    private var lastBackPressMillis = 0L
    override fun setViewModel(): HomeViewModel =
        ViewModelProvider(
            this, ViewModelProvider.AndroidViewModelFactory(application)
        ).get(HomeViewModel::class.java)

    override fun initViewModel() {
        viewModel.mineData.observe(this, { data ->
            handlerResponseStatus(data.status, data.statusTip)
            when (data.status) {
                HttpResponseStatus.Status.SUCCESS -> {
                    // Only the first item of the first result row is read. A null anywhere in the
                    // chain skips the save, but the alias call below still runs.
                    data.response?.result?.get(0)?.get(0)?.apply {
                        AccountManager.saveUserInfo(
                            GKEY ?: "", ID ?: "", USER_NAME ?: "", ID_CARD ?: "",
                            TELPHONE ?: "", BIRTH ?: "", MEDICARE_CARD ?: "",
                            REAL_NAME_AUTHENTICATED == "Y", AVATAR_URL ?: ""
                        )
                    }
                    // The alias is read back from AccountManager after the save attempt, so it may
                    // come from an earlier save.
                    JPushInterface.setAlias(applicationContext, 666, AccountManager.getID())
                }
                else -> {}
            }
        })
        viewModel.getVersionData.observe(this) { data ->
            if (data.status == HttpResponseStatus.Status.SUCCESS) {
                // Offer an update only when the server reports a newer version code
                if (data.response?.version!! > CommonUtils.getVersionCode(this)) {
                    // The popup is kept in a field. Its confirm action opens the returned url, or
                    // an empty string when the url is absent.
                    updateVersion = UpdatePopup(
                        this,
                        data.response?.content ?: "",
                        data.response?.upgrade!!) {
                        CommonUtils.updateVersion(this, data.response?.url ?: "")
                    }
                    updateVersion?.showPopupWindow()
                }
            }
        }
    }

    var updateVersion: UpdatePopup? = null

    override fun initUI() {
        findViewById<TabLayout>(R.id.bottomTab).apply {
            addTab(
                newTab().setCustomView(R.layout.item_tab_home)
            )

            addTab(
                newTab().setCustomView(R.layout.item_tab_medical)
            )

            addTab(
                newTab().setCustomView(R.layout.item_tab_access)
            )
            addTab(
                newTab().setCustomView(R.layout.item_tab_news)
            )
            addTab(
                newTab().setCustomView(R.layout.item_tab_mine)
            )

            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // TabLayout sends the unselect event before the select event, so when
                    // onTabSelected runs this already holds the previous tab.
                    lastTabPosition = tab?.position ?: 0
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val position: Int = tab?.position ?: 0
                    // The access tab requires real-name authentication; otherwise revert the selection
                    if (position == 2 && !AccountManager.authenticated) {
                        // Example: moving from tab 0 to tab 2 sets lastTabPosition to 0, then
                        // selects tab 0 again. That re-entry sets lastTabPosition to 2 and calls
                        // showFragment(0), which returns early if tab 0 is already current.
                        getTabAt(lastTabPosition)?.select()
                        authRemind.showPopupWindow()
                    } else {
                        showFragment(position)
                        currentTabPosition = position
                    }
                }
            })
        }
        showFragment(0)
    }

    override fun initData() {
        viewModel.getPersonalInfomation()
        viewModel.getVersion()
    }

    fun showFragment(index: Int) {
        // Skips re-adding or re-showing the fragment that is already visible.
        if (currentTabPosition == index) return
        val fragment: Fragment = when (index) {
            0 -> homeFragment
            1 -> circleFragment
            2 -> accessFragment
            3 -> newsFragment
            4 -> myFragment
            else -> {
                homeFragment
            }
        }
        supportFragmentManager.beginTransaction().apply {
            // Hides every fragment the manager holds, not only the five tab fragments, before the
            // chosen one is shown.
            hideFragment()
            if (!fragment.isAdded) {
                add(R.id.containerMain, fragment)
            }
            // Lets the shown fragment reach RESUMED. Hidden fragments keep whatever maximum
            // lifecycle they already had.
            show(fragment).setMaxLifecycle(fragment, Lifecycle.State.RESUMED)
        }.commit()
    }

    private fun FragmentTransaction.hideFragment(): FragmentTransaction {
        supportFragmentManager.fragments.forEach {
            hide(it)
        }
        return this
    }

    override fun onBackPressed() {
        // Require a second back press within 2.5 seconds to exit
        if (System.currentTimeMillis() - lastBackPressMillis < 2500) {
            super.onBackPressed()
        } else {
            // A press more than 2.5 seconds after the previous one restarts the window instead of
            // exiting.
            lastBackPressMillis = System.currentTimeMillis()
            toast(getString(R.string.exit_hint))
        }
    }

    /**
     * Built once on first use. Its confirm action opens AuthActivity so the user can authenticate.
     */
    internal val authRemind: CommonPopupWindow by lazy {
        CommonPopupWindow(this, getString(R.string.tv_auth_content)) {
            AuthActivity.start(this)
        }
    }

    companion object {
        fun start(context: Context) {
            // Launched through the project's singleTop intent helper.
            context.startActivity(Intent(context, MainActivity::class.java).singleTop())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only tabs 1 and 4 receive results. Any other position, including the initial -1,
        // forwards nothing.
        when (currentTabPosition) {
            1 -> {
                circleFragment.onActivityResult(requestCode, resultCode, data)
            }
            4 -> {
                myFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
