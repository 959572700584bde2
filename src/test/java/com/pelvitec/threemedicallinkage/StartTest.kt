/*
 * Checks the app's start path under Robolectric: the manifest's Application class, the first-run
 * privacy popup in front of the login form, refusing that popup, and a saved login going straight
 * to one of two tabbed shells. Each test starts the app through AppTest's launch, and a saved
 * account is first set up through its login helper. Screens finds views, polls until a condition
 * holds and lets pending work run before each assertion. assertTabs then selects each tab in turn
 * and compares the visible fragment with the expected list.
 */
package com.pelvitec.threemedicallinkage

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.tabs.TabLayout
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.base.CustomApplication
import com.pelvitec.threemedicallinkage.module.access.ui.AccessFragment
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessFragment
import com.pelvitec.threemedicallinkage.module.circle.ui.MedicalFragment
import com.pelvitec.threemedicallinkage.module.home.ui.HomeFragment
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MemberFragment
import com.pelvitec.threemedicallinkage.module.mine.ui.MineFragment
import com.pelvitec.threemedicallinkage.module.news.ui.NewsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The start: the manifest's Application, the launcher, and both shells with their tabs. */
class StartTest : AppTest() {

    @Test
    fun firstRunShowsPrivacyPopupThenLoginForm() {
        // The manifest must name CustomApplication, so Robolectric creates it as the app before
        // any screen starts.
        assertTrue(RuntimeEnvironment.getApplication() is CustomApplication)
        val login = launch().get()
        assertTrue(login is LoginActivity)
        // The popup shows up only after launch, so the test polls for the agree button instead of
        // checking once.
        Screens.waitFor { Screens.find<View>(R.id.tv_fir_agree) != null }
        val agree = Screens.find<View>(R.id.tv_fir_agree)
        assertNotNull("privacy popup shows on a first run", agree)
        agree!!.performClick()
        Screens.idle()
        // Agreeing records the first-run flag, and the second launch below reads it to skip the
        // popup.
        assertTrue(AccountManager.getFirst())
        assertNull(Screens.find<View>(R.id.tv_fir_agree))
        assertNotNull("login form", Screens.find<View>(R.id.tv_sign_in))
        // a second start asks no more
        launch()
        // A condition that is never true makes waitFor a fixed wait of 500, giving the popup time
        // to show if it were going to.
        Screens.waitFor(500) { false }
        assertNull(Screens.find<View>(R.id.tv_fir_agree))
    }

    @Test
    fun refusingPrivacyLeaves() {
        val start = launch()
        val login = start.get()
        Screens.waitFor { Screens.find<View>(R.id.tv_fir_no) != null }
        Screens.find<View>(R.id.tv_fir_no)!!.performClick()
        Screens.idle()
        // Refusing finishes the login screen and leaves the first-run flag unset.
        assertTrue(login.isFinishing)
        assertTrue(!AccountManager.getFirst())
        // once destroyed, the app's list of open screens lets it go
        start.destroy()
        assertFalse(BaseApplication.getInstance().activityList.contains(login))
    }

    @Test
    fun savedResidentOpensMainWithFiveTabs() {
        login("13800000001", "abc12345", false, MainActivity::class.java)
        val main = next(launch().get(), MainActivity::class.java)
        // The main shell's tabs are checked only once the account reports authenticated.
        Screens.waitFor { AccountManager.authenticated }
        assertTabs(main, listOf(HomeFragment::class.java, MedicalFragment::class.java, AccessFragment::class.java,
            NewsFragment::class.java, MineFragment::class.java))
    }

    @Test
    fun savedDoctorOpensBusinessWithFourTabs() {
        login("13900000002", "doc12345", true, BusinessActivity::class.java)
        val business = next(launch().get(), BusinessActivity::class.java)
        assertTabs(business, listOf(BusinessFragment::class.java, MedicalFragment::class.java, NewsFragment::class.java,
            MemberFragment::class.java))
    }

    private fun assertTabs(activity: FragmentActivity, fragments: List<Class<*>>) {
        val tabs = activity.findViewById<TabLayout>(R.id.bottomTab)
        // The tab count must equal the expected list, so an extra or a missing tab fails before
        // any tab is selected.
        assertEquals(fragments.size, tabs.tabCount)
        fragments.forEachIndexed { i, cls ->
            tabs.getTabAt(i)!!.select()
            Screens.idle()
            // After tab i is selected and pending work has run, exactly one fragment of the
            // expected class must be visible; for example, tab 2 of the resident shell shows only
            // AccessFragment.
            val shown = activity.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }
            assertEquals("tab $i", listOf(cls), shown)
        }
    }
}
