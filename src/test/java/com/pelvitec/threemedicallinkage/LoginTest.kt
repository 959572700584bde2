/*
 * Robolectric tests cover sign-in and account jobs starting from the launcher, checking both the
 * screens and what AccountManager or the backend holds afterwards. Code-based flows go through
 * requestCode(), which waits until the backend has recorded a code for the phone and the code
 * button has stopped being clickable, then types that code. loginForm() sets the first-run flag
 * before launching so that launch() yields a LoginActivity. Several tests end by logging in again
 * with the changed credentials, which shows that the server kept the change.
 */
package com.pelvitec.threemedicallinkage

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.login.ui.ChangeActivity
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.SetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The login and account jobs, each from the launcher against the backend stand-in. */
class LoginTest : AppTest() {

    private fun type(id: Int, text: String) = Screens.find<EditText>(id)!!.setText(text)

    /** Asks the stand-in for a code through the page's code button and types what the phone received. */
    private fun requestCode(button: Int, phone: String, into: Int) {
        click(button)
        // The code is read back from the backend, so the test needs no fixed code.
        assertTrue("code sent", Screens.waitFor { backend.lastCode(phone) != null })
        // The button becoming unclickable shows that the countdown started after the send.
        assertTrue("countdown", Screens.waitFor { !Screens.find<TextView>(button)!!.isClickable })
        type(into, backend.lastCode(phone))
    }

    private fun loginForm(): LoginActivity {
        // saveFirst(true) before launching makes launch() land on LoginActivity, and the cast
        // checks that.
        AccountManager.saveFirst(true)
        return launch().get() as LoginActivity
    }

    @Test
    fun privacyLinksOpenTheStandInsPages() {
        val login = launch().get()
        // Waits for the agreement link to be rendered before tapping it.
        Screens.waitFor { Screens.find<View>(R.id.tv_Agreement) != null }
        click(R.id.tv_Agreement)
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(WebUrlActivity::class.java.name, intent.component!!.className)
        // The web screen is built by hand from the captured intent, because a queued launch
        // creates no activity.
        val web = Robolectric.buildActivity(WebUrlActivity::class.java, intent).setup().get()
        val url = shadowOf(web.findViewById<WebView>(R.id.web_url)).lastLoadedUrl
        assertEquals(backend.url() + "/UserAgreement.html", url)
        // Fetches the loaded address from the backend to check that the page really carries the
        // agreement text.
        assertTrue(java.net.URL(url).readText().contains("用户协议"))
    }

    @Test
    fun residentPasswordLoginSavesTokenAndOpensMain() {
        val main = login("13800000001", "abc12345", false, MainActivity::class.java)
        // The saved token carries the "bearer " prefix.
        assertTrue(AccountManager.getToken().startsWith("bearer "))
        // the token goes with later requests: the profile request succeeds and saves the account
        assertTrue(Screens.waitFor { AccountManager.nickname == "张明" })
        assertEquals("320302198001011234", AccountManager.idCard)
        assertTrue(!main.isFinishing)
    }

    @Test
    fun wrongPasswordShowsServersMessage() {
        val login = loginForm()
        type(R.id.edit_account, "13800000001")
        type(R.id.edit_password, "wrong")
        click(R.id.tv_sign_in)
        assertTrue(Screens.waitFor { Screens.lastToast() == "密码错误" })
        assertNull(shadowOf(login).peekNextStartedActivity())
        // A failed login leaves the stored token empty.
        assertEquals("", AccountManager.getToken())
        // too many failures: the server's message says so and the app moves on to finding the password
        repeat(4) { click(R.id.tv_sign_in); Screens.waitFor(1000) { false } }
        assertTrue(Screens.waitFor { Screens.lastToast()!!.contains("超过") })
        // After that message the app switches to the forgotten-password form.
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.et_forget_account) != null })
    }

    @Test
    fun emptyFieldsSendNothing() {
        val login = loginForm()
        click(R.id.tv_sign_in)
        // Checks run in order, phone first and then password, and neither empty case sends a
        // request, so nothing is launched even after the pause.
        assertEquals(login.getString(R.string.login_phone), Screens.lastToast())
        type(R.id.edit_account, "13800000001")
        click(R.id.tv_sign_in)
        assertEquals(login.getString(R.string.login_password), Screens.lastToast())
        Screens.waitFor(300) { false }
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun doctorLoginOpensBusiness() {
        // The true flag chooses the business login, and AccountManager records the business role.
        login("13900000002", "doc12345", true, BusinessActivity::class.java)
        assertTrue(AccountManager.getIsBusiness())
        assertTrue(AccountManager.getToken().startsWith("bearer "))
    }

    @Test
    fun smsCodeLogin() {
        val login = loginForm()
        // tv_login_left switches the form to code mode.
        click(R.id.tv_login_left)
        type(R.id.edit_account, "13800000001")
        // a wrong code is refused by the stand-in
        requestCode(R.id.tv_login_code, "13800000001", R.id.edit_code)
        val right = Screens.find<EditText>(R.id.edit_code)!!.text.toString()
        // Chooses a wrong code that always differs from the real one.
        type(R.id.edit_code, if (right == "000000") "111111" else "000000")
        click(R.id.tv_sign_in)
        assertTrue(Screens.waitFor { Screens.lastToast() == "验证码错误" })
        // the right one logs in
        type(R.id.edit_code, right)
        click(R.id.tv_sign_in)
        Screens.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        next(login, MainActivity::class.java)
        assertTrue(AccountManager.getToken().startsWith("bearer "))
    }

    @Test
    fun residentTabAfterCodeModeLogsInWithPassword() {
        val login = loginForm()
        click(R.id.tv_login_left)
        // Switching to medical and back to resident brings the password row back, even though code
        // mode was chosen.
        click(R.id.tvMedical)
        click(R.id.tvResident)
        assertEquals(View.VISIBLE, Screens.find<View>(R.id.ll_password)!!.visibility)
        type(R.id.edit_account, "13800000001")
        type(R.id.edit_password, "abc12345")
        click(R.id.tv_sign_in)
        Screens.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        next(login, MainActivity::class.java)
    }

    @Test
    fun registerNeedsAgreementThenNewAccountLogsIn() {
        loginForm()
        // a code asked for on the login page is not the register page's: its button stays free
        click(R.id.tv_login_left)
        type(R.id.edit_account, "13800000001")
        requestCode(R.id.tv_login_code, "13800000001", R.id.edit_code)
        // The register page is opened after a code was requested on the login page.
        click(R.id.tv_register)
        assertTrue(Screens.find<TextView>(R.id.tv_login_code)!!.isClickable)
        type(R.id.et_register_phone, "13700000009")
        type(R.id.et_register_password, "new12345")
        type(R.id.et_register_again, "new12345")
        requestCode(R.id.tv_login_code, "13700000009", R.id.et_register_code)
        // Without the agreement ticked, the submit is refused with a toast; ticking it lets the
        // registration through.
        click(R.id.tv_register_put)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_to_agree), Screens.lastToast())
        click(R.id.tv_register_agreement)
        click(R.id.tv_register_put)
        assertTrue("back on the login form", Screens.waitFor { Screens.find<View>(R.id.tv_sign_in) != null })
        login("13700000009", "new12345", false, MainActivity::class.java)
    }

    @Test
    fun forgotPasswordSetsANewOne() {
        loginForm()
        click(R.id.tv_login_forget)
        type(R.id.et_forget_account, "13800000001")
        // The first step takes the account, and the second page comes filled with that phone.
        click(R.id.tv_forget_put)
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.et_forget_phone) != null })
        assertEquals("13800000001", Screens.find<EditText>(R.id.et_forget_phone)!!.text.toString())
        type(R.id.et_forget_password, "reset999")
        type(R.id.et_forget_again, "reset999")
        requestCode(R.id.tv_forget_code, "13800000001", R.id.et_forget_code)
        click(R.id.tv_forget_put)
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.tv_sign_in) != null })
        login("13800000001", "reset999", false, MainActivity::class.java)
    }

    @Test
    fun thirdPartyBindShowsItsPage() {
        val login = loginForm()
        click(R.id.img_wechat)
        Screens.idle()
        // The visible fragment's class name shows that the bind page is hosted inside the login
        // activity.
        assertEquals("BindFragment", login.supportFragmentManager.fragments.first { it.isVisible }.javaClass.simpleName)
    }

    @Test
    fun changePhoneFromSettings() {
        login("13800000001", "abc12345", false, MainActivity::class.java)
        // SetActivity is built directly, because only the logged-in state matters here.
        val set = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        click(R.id.rl_set_change)
        val change = next(set, ChangeActivity::class.java)
        type(R.id.et_change_new, "13600000006")
        requestCode(R.id.tv_change_code, "13600000006", R.id.et_change_code)
        click(R.id.tv_change_next)
        assertTrue(Screens.waitFor { change.isFinishing })
        assertEquals("13600000006", AccountManager.phone)
        // the server keeps it: the new phone logs in
        AccountManager.clearUserInfo()
        login("13600000006", "abc12345", false, MainActivity::class.java)
    }

    @Test
    fun invalidTokenReturnsToLogin() {
        login("13800000001", "abc12345", false, MainActivity::class.java)
        // the server forgets every token (a restart); the next request is refused with 401
        backend.stop()
        // The field is reassigned so that later uses talk to the new instance, which has no
        // tokens.
        backend = com.pelvitec.stub.backend.Backend.start()
        val main = launch().get().let { next(it, MainActivity::class.java) }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Watches the application's launch queue for LoginActivity after the refused request.
        assertTrue(Screens.waitFor { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        assertEquals("", AccountManager.getToken())
        assertTrue(main.isFinishing)
        // Consumes the queued login launch once the token is cleared and main is finishing.
        assertNotEquals(null, app.nextStartedActivity)
    }
}
