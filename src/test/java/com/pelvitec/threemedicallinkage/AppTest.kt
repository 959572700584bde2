package com.pelvitec.threemedicallinkage

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.stub.backend.Backend
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Base of the app's tests: the backend stand-in runs on loopback and the app's one address setting points at it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        backend = Backend.start()
        System.setProperty("pelvitec.server", backend.url())
    }

    @After
    fun stopBackend() {
        // Stopped after every test, and a new one starts before the next.
        backend.stop()
    }

    /** Clicks the showing view with [id] once it is there (a list may still be loading). */
    fun click(id: Int) {
        // find returns null while a list is still loading, so the wait comes first. The !! then
        // fails only if the view never appeared.
        Screens.waitFor { Screens.find<View>(id) != null }
        Screens.find<View>(id)!!.performClick()
        Screens.idle()
    }

    /** Starts the launcher activity the manifest names, as Android does. */
    fun launch(): ActivityController<Activity> {
        val app = RuntimeEnvironment.getApplication()
        // Null when the manifest names no launcher activity, and !! fails the test then.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // Idled after setup so work posted during start-up runs before the caller reads views.
        return Robolectric.buildActivity(cls, intent).setup().also { Screens.idle() }
    }

    /** Logs in through the login form (privacy already agreed) and returns the activity the login opens. */
    fun <T : Activity> login(account: String, password: String, doctor: Boolean, opens: Class<T>): T {
        // Marks the privacy step as already agreed, so the launcher goes to the login form.
        AccountManager.saveFirst(true)
        val login = launch().get()
        // Switches the form to the doctor login before filling it in.
        if (doctor) Screens.find<View>(R.id.tvMedical)!!.performClick()
        Screens.find<EditText>(R.id.edit_account)!!.setText(account)
        Screens.find<EditText>(R.id.edit_password)!!.setText(password)
        Screens.find<View>(R.id.tv_sign_in)!!.performClick()
        // Login answers asynchronously, so the wait is for the next screen to start.
        Screens.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return next(login, opens)
    }

    /** Follows the activity that [from] started last. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // Taking the next started intent removes it, so each call follows a different start.
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from $from")
        org.junit.Assert.assertEquals(cls.name, intent.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { Screens.idle() }
    }
}
