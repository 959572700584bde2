/*
 * Drives the resident's mine screens end to end under Robolectric, checking both what each screen
 * shows and what the backend recorded. Each test logs in through AppTest's login, taps views found
 * by id and follows every started activity with next. Small helpers stand in for user gestures:
 * the select popup's wheel, the date dialog, list rows, and gallery or camera pickers answered
 * with a generated PNG. The backend's private users, stored and tokens maps are read by reflection
 * to see what the server kept. Every test logs in first; the last one uses the doctor login and
 * the business shell instead of the mine tab.
 */
package com.pelvitec.threemedicallinkage

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.contrarywind.view.WheelView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.stub.backend.Backend
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.access.ui.AccessFragment
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthyInfoDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.login.ui.ChangeActivity
import com.pelvitec.threemedicallinkage.module.login.ui.LoginActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AboutActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AppealActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AppealAddActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AppealDtActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AuthActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AuthenticatedActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.CarActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.CarAddActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.FeedBackActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.InfoActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MedicalInfoActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MedicalListActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MedicalResultActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MedicalUseActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MedicalUseDtActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MyHealthActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MyHealthInfoActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MyHealthInfoListActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MySubscribeActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MySubscribeDtActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.SetActivity
import com.pelvitec.threemedicallinkage.utils.StorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The mine jobs, from the resident shell's mine tab (the last from the doctor shell's member tab) against the stand-in. */
class MineTest : AppTest() {

    /**
     * Formats an app string resource with arguments, so assertions match the exact text a screen
     * builds, e.g. my_subscribe_person filled with the booked patient's name.
     */
    private fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)
    /**
     * The !! makes a missing view throw a NullPointerException rather than fail an assertion.
     */
    private fun type(id: Int, text: String) = Screens.find<EditText>(id)!!.setText(text)
    private fun text(id: Int) = Screens.find<TextView>(id)!!.text.toString()
    /**
     * Waits until any showing text contains the substring rather than equals it. On a miss it
     * prints every text and the last toast, then returns false so the caller's assertTrue fails.
     */
    private fun shows(text: String) = Screens.waitFor { Screens.texts().any { it.contains(text) } }
        .also { if (!it) println("not shown: $text in ${Screens.texts()} toast ${Screens.lastToast()}") }

    /** Follows the activity [from] starts once a request has answered. */
    private fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        // The start follows an asynchronous request, so this polls first; peek leaves the intent
        // queued for next to take.
        Screens.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return next(from, cls)
    }
    /**
     * Compares the whole toast text and waits for it, because these toasts appear only after a
     * server answer.
     */
    private fun toast(text: String) = Screens.waitFor { Screens.lastToast() == text }

    /** The stand-in's record of a user and a file it keeps (what the server stored). */
    @Suppress("UNCHECKED_CAST")
    private fun user(id: String = "13800000001") =
        (Backend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend) as Map<String, JsonObject>)[id]!!

    /**
     * Returns null when nothing is kept under that path; the keys are paths, not full URLs.
     */
    private fun storedFile(path: String): ByteArray? =
        @Suppress("UNCHECKED_CAST")
        (Backend::class.java.getDeclaredField("stored").apply { isAccessible = true }.get(backend) as Map<String, ByteArray>)[path]

    /** Logs the resident in and opens the mine tab (tab 4). */
    private fun mineTab(): MainActivity {
        // The false flag with the resident account opens MainActivity; the doctor login in
        // vehiclesLocalList passes true and lands on BusinessActivity.
        val main = login("13800000001", "abc12345", false, MainActivity::class.java)
        // Index 4 is the fifth bottom tab, since tab indices are zero-based.
        tab(4)
        return main
    }

    private fun tab(index: Int) {
        // Clicking the tab's view goes through the same listeners a user's tap would; idle then
        // lets the fragment switch finish before the next lookup.
        Screens.find<TabLayout>(R.id.bottomTab)!!.getTabAt(index)!!.view.performClick()
        Screens.idle()
    }

    /** Chooses item [index] on the wheel of the showing select popup. */
    private fun pick(index: Int) {
        // The popup can appear late, for example after an address level loads from the server, so
        // this waits for the wheel.
        assertTrue(Screens.waitFor { Screens.find<WheelView>(R.id.wheelview_select) != null })
        // Sets the zero-based selection directly, so pick(2) chooses the third entry.
        Screens.find<WheelView>(R.id.wheelview_select)!!.value = index
        // The done button reads the wheel's current value and closes the popup.
        click(R.id.tv_select_done)
    }

    /** The rows the showing list holds (laid out or not). */
    private fun rows(list: Int): List<Any?> = (Screens.find<RecyclerView>(list)!!.adapter as BaseQuickAdapter<*, *>).data

    /** Taps the row of the showing list that holds [text]. */
    private fun clickRow(text: String) {
        // Only laid-out children are searched, so a row scrolled out of view cannot be tapped;
        // first throws if no row holds the text.
        val list = Screens.find<RecyclerView>(R.id.rvCommon)!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { row -> Screens.texts(row).any { it.contains(text) } }.performClick()
        Screens.idle()
    }

    /** Sets the showing date picker and confirms it. */
    private fun pickDate(year: Int, month: Int, day: Int) {
        // Takes the most recent dialog, so the date picker must be the last dialog opened.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search of the dialog's view tree that returns the first DatePicker found, or
        // null.
        fun walk(v: View): DatePicker? = v as? DatePicker
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
        // Callers pass a one-based month and DatePicker wants zero-based, so pickDate(1981, 2, 3)
        // sets February 3, which is saved as 1981-02-03.
        walk(dialog.window!!.decorView)!!.updateDate(year, month - 1, day)
        // Only the positive button commits the picked date to the page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
    }

    /** A picture file, as the gallery or the camera hands one back: left half dark, or top half dark. */
    private fun photo(file: File, leftDark: Boolean = true): File {
        // A small 64 by 64 RGB image is enough for upload and for the face check to tell the two
        // variants apart.
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) {
            // The pixel goes dark when its coordinate is below 32: x when leftDark, giving a dark
            // left half, otherwise y, giving a dark top half.
            image.setRGB(x, y, if ((if (leftDark) x else y) < 32) 0x202020 else 0xE0E0E0)
        }
        // Creates the target directory, since the camera path may not exist yet.
        file.parentFile?.mkdirs()
        // Always encodes PNG, even when the file is named tmp.jpg.
        ImageIO.write(image, "png", file)
        return file
    }

    /** Answers the picker [from] started with a picked file. */
    private fun pickPhoto(from: Activity) {
        // nextStartedActivity removes the intent from the queue, so the picker has to be the next
        // activity the page started.
        val started = shadowOf(from).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, started.action)
        // The file lives in the app's files directory and is handed back as a file URI in the
        // result's data.
        val file = photo(File(RuntimeEnvironment.getApplication().filesDir, "picked.png"))
        // Robolectric does not answer started activities itself, so the result is delivered to the
        // page by hand.
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        Screens.idle()
    }

    @Test
    fun headerAndProfileEdit() {
        val main = mineTab()
        // The header fills in only after the profile request answers, hence the wait.
        assertTrue(Screens.waitFor { text(R.id.tv_mine_name) == "张明" })
        click(R.id.tv_info_self)
        val info = next(main, InfoActivity::class.java)
        // The form is prefilled from the server before any field is changed.
        assertTrue(Screens.waitFor { text(R.id.et_info_name) == "张明" })
        // a lower address level is asked for only once the level above is chosen
        click(R.id.tv_info_city)
        // Read without waiting, so the hint is shown right away when no province is chosen, with
        // no request made.
        assertEquals(string(R.string.info_province_hint), Screens.lastToast())
        type(R.id.et_info_name, "张明明")
        // The picks are zero-based positions in each popup's list; the saved gender, blood type
        // and marital status asserted below follow from them.
        click(R.id.tv_info_sex); pick(2)
        click(R.id.tv_info_type); pick(3)
        click(R.id.tv_info_marry); pick(0)
        click(R.id.tv_info_birth); pickDate(1981, 2, 3)
        // province → city → county → town → village, each level from the server
        click(R.id.tv_info_province); pick(0)
        // Each level's list loads only after the level above is chosen, so the order matters;
        // village index 1 takes the second entry.
        for ((id, index) in listOf(R.id.tv_info_city to 0, R.id.tv_info_county to 0, R.id.tv_info_town to 0, R.id.tv_info_village to 1)) {
            click(id)
            pick(index)
        }
        assertEquals("丰财社区", text(R.id.tv_info_village))
        type(R.id.et_info_live, "解放路1号")
        // the avatar goes up at once
        click(R.id.rl_info_avatar)
        // The picked photo is uploaded before the form is saved.
        pickPhoto(info)
        // Waits until the backend's user record has a non-empty avatar URL.
        assertTrue(Screens.waitFor { user().get("AVATAR_URL").asString.isNotEmpty() })
        val avatar = user().get("AVATAR_URL").asString
        // The avatar URL starts with backend.url(); the rest is the key of the stored file, which
        // must hold bytes.
        assertTrue(storedFile(avatar.substring(backend.url().length))!!.isNotEmpty())
        click(R.id.tv_info_put)
        // The page finishes only after the save succeeds.
        assertTrue(Screens.waitFor { info.isFinishing })
        val me = user()
        assertEquals("张明明", me.get("USER_NAME").asString)
        assertEquals("女性", me.get("GENDER").asString)
        assertEquals("O型", me.get("BLOOD_TYPE").asString)
        assertEquals("未婚", me.get("MARITAL_STATUS").asString)
        assertEquals("1981-02-03", me.get("BIRTH").asString)
        // The address joins the chosen levels with spaces, then a comma and the typed street line.
        assertEquals("江苏省 徐州市 鼓楼区 环城街道 丰财社区,解放路1号", me.get("ADDRESS").asString)
        // CODE holds the region code of the chosen village.
        assertEquals("320302001002", me.get("CODE").asString)
        // back on the mine tab the header shows the saved name
        shadowOf(main).receiveResult(Intent(main, InfoActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(Screens.waitFor { text(R.id.tv_mine_name) == "张明明" })
        // The local account now carries the avatar URL the upload produced.
        assertEquals(avatar, AccountManager.avatar)
        // the server refuses an empty name; saving the kept form again keeps the birth date and the region code
        click(R.id.tv_info_self)
        val again = next(main, InfoActivity::class.java)
        assertTrue(Screens.waitFor { text(R.id.et_info_name) == "张明明" })
        type(R.id.et_info_name, "")
        click(R.id.tv_info_put)
        // The empty name reaches the server and comes back as an error toast, so this waits for
        // it.
        assertTrue(toast("姓名不能为空"))
        type(R.id.et_info_name, "张明明")
        click(R.id.tv_info_put)
        assertTrue(Screens.waitFor { again.isFinishing })
        // Saving the reloaded form must not blank the birth date or region code it was prefilled
        // with.
        assertEquals("1981-02-03", user().get("BIRTH").asString)
        assertEquals("320302001002", user().get("CODE").asString)
    }

    @Test
    fun appointmentsAndTheirDetail() {
        // a booking as the home's booking stores it: every posted field, the user's ID and a key
        backend.rows("appointments").add(com.google.gson.JsonParser.parseString("""{"GKEY": "ord0001", "USER_ID": "13800000001",
            "orgCode": "320300001", "deptCode": "dept-cardio", "doctCode": "D1001", "patientName": "张明",
            "idcardNo": "320302198001011234", "resitel": "13800000001", "birthday": "1980-01-01", "seedDate": "2021-06-01 09:00"}""")
            .asJsonObject)
        // The booking row is seeded before login, so the list loads it on first open.
        val main = mineTab()
        click(R.id.tv_info_subscribe)
        val list = next(main, MySubscribeActivity::class.java)
        assertTrue(shows(string(R.string.my_subscribe_person, "张明")))
        // The seeded row holds only codes, yet the list shows names for them, so the page or
        // backend resolves the codes to display names.
        assertTrue(Screens.texts().containsAll(listOf("2021-06-01 09:00", "陈立", "徐州市中心医院")))
        click(R.id.tv_subscribe_detail)
        next(list, MySubscribeDtActivity::class.java)
        // The success line carries the booking's GKEY.
        assertEquals(string(R.string.subscribe_success, "ord0001"), text(R.id.tv_subscribe_success))
        assertEquals("320302198001011234", text(R.id.tv_subscribe_number))
    }

    @Test
    fun insuranceHub() {
        val main = mineTab()
        click(R.id.tv_info_medical)
        val hub = next(main, MedicalInfoActivity::class.java)
        assertEquals("张明", text(R.id.tv_medical_name))
        // payments: all, then one year's range; a reversed range is refused before any request
        click(R.id.tv_medical_list)
        next(hub, MedicalListActivity::class.java)
        // Without a date range both payment records are listed.
        assertTrue(Screens.waitFor { rows(R.id.rvHealth).size == 2 })
        click(R.id.tv_pay_start); pickDate(2021, 1, 1)
        click(R.id.tv_pay_end); pickDate(2021, 12, 31)
        click(R.id.tv_pay_search)
        // The 2021 range leaves one record, the one dated inside it.
        assertTrue(Screens.waitFor { rows(R.id.rvHealth).size == 1 })
        assertTrue(shows("2021-03-12"))
        click(R.id.tv_pay_start); pickDate(2022, 1, 1)
        click(R.id.tv_pay_search)
        // With the start after the end, the toast appears at once and no request is made.
        assertEquals(string(R.string.hint_date_order), Screens.lastToast())
        // insurance use and its detail
        click(R.id.tv_medical_use)
        val use = next(hub, MedicalUseActivity::class.java)
        assertTrue(Screens.waitFor { rows(R.id.rvCommon).size == 2 })
        // Rows are matched by the visible text they hold, here a record number.
        clickRow("MZ20220810007")
        next(use, MedicalUseDtActivity::class.java)
        assertEquals("血常规", text(R.id.tv_medical_use_name))
        // settlement results
        click(R.id.tv_medical_result)
        next(hub, MedicalResultActivity::class.java)
        assertTrue(Screens.waitFor { rows(R.id.rvCommon).size == 2 })
        assertTrue(shows("徐州市第一人民医院"))
        // The settlement amount is shown through the medical_result_count format with one decimal.
        assertTrue(shows(string(R.string.medical_result_count, "18.0")))
    }

    @Test
    fun familyHealth() {
        val main = mineTab()
        click(R.id.tv_info_health)
        val members = next(main, MyHealthInfoListActivity::class.java)
        assertTrue(shows("张小明"))
        click(R.id.tv_health_add)
        val add = next(members, MyHealthInfoActivity::class.java)
        click(R.id.tv_myhealth_put)
        // Saving without a chosen relative is refused right away with a hint.
        assertEquals(string(R.string.hint_info_relatives), Screens.lastToast())
        click(R.id.tv_health_relatives); pick(0)
        type(R.id.et_health_height, "150")
        type(R.id.et_health_weight, "42")
        // pick(1) takes the second smoking option, which is saved as "0".
        click(R.id.tv_health_smoking); pick(1)
        click(R.id.tv_myhealth_put)
        assertTrue(Screens.waitFor { add.isFinishing })
        // The last row of the table is the entry just posted.
        val entry = backend.rows("userHealthy").last()
        // The entry is tied to the key of the relative chosen with pick(0).
        assertEquals("t01", entry.get("T_BASE_USER_HEALTHY_TRUSTEESHIP_GKEY").asString)
        assertEquals("150", entry.get("T_BASE_USER_HEALTHY_HEIGHT").asString)
        assertEquals("0", entry.get("T_BASE_USER_HEALTHY_IS_SMOKING").asString)
        // the member's health data and its detail
        click(R.id.tv_health_dt)
        val health = next(members, MyHealthActivity::class.java)
        assertTrue(shows("150"))
        click(R.id.tv_health_more)
        next(health, HealthyInfoDtActivity::class.java)
        assertTrue(shows("42"))
        // The detail shows the weight typed above.
        assertEquals("张明", text(R.id.tv_healthdt_man)) // the recorder: the signed-in user's name
    }

    @Test
    fun appealsListDetailAndAdd() {
        val main = mineTab()
        click(R.id.tv_info_appeal)
        val appeals = next(main, AppealActivity::class.java)
        assertTrue(shows("门诊报销比例与政策不符"))
        clickRow("门诊报销比例与政策不符")
        next(appeals, AppealDtActivity::class.java)
        assertEquals("已按政策重新结算", text(R.id.tv_appeal_result))
        // adding: the server wants a type
        click(R.id.tv_appeal_add)
        val add = next(appeals, AppealAddActivity::class.java)
        type(R.id.et_appeal_describe, "手术费用结算有误")
        click(R.id.tv_appeal_add)
        // The server refuses an appeal without a type, which shows up as this toast.
        assertTrue(toast("请选择申诉类型"))
        click(R.id.tv_appeal_type); pick(1)
        click(R.id.tv_appeal_add)
        assertTrue(Screens.waitFor { add.isFinishing })
        val row = backend.rows("appeals").last()
        // pick(1) stores type 2.
        assertEquals("2", row.get("T_BASE_APPEAL_INFO_TYPE").asString)
        // The resident key is that of the signed-in user.
        assertEquals("u0001", row.get("T_BASE_APPEAL_INFO_RESIDENT_GKEY").asString)
        // Delivering the result makes the appeal list reload and show the new entry with its type
        // label.
        shadowOf(appeals).receiveResult(Intent(appeals, AppealAddActivity::class.java), Activity.RESULT_OK, null)
        assertTrue(shows("手术费用结算有误"))
        assertTrue(Screens.texts().contains("医疗事故"))
    }

    @Test
    fun authenticationStatusAndRealNameCheck() {
        val main = mineTab()
        // authenticated: the status page shows the server's record
        click(R.id.tv_info_auth)
        // Which page opens depends on a server answer, so opened waits for the start.
        opened(main, AuthenticatedActivity::class.java)
        assertTrue(shows("320302198001011234"))
        // not authenticated: the real-name page
        user().addProperty("REAL_NAME_AUTHENTICATED", "N")
        AccountManager.saveAuthenticated(false)
        click(R.id.tv_info_auth)
        val auth = opened(main, AuthActivity::class.java)
        click(R.id.tv_Auth_put)
        // An empty name is refused before any request, so the toast is read at once.
        assertEquals(string(R.string.face_name_hint), Screens.lastToast())
        type(R.id.et_auth_name, "张明")
        type(R.id.et_auth_idcar, "320302198001011234")
        click(R.id.tv_Auth_put)
        // The first ID number fails the page's own ID check and the second passes it, which moves
        // the check on to the photo.
        assertEquals("身份证无效，不是合法的身份证号码", Screens.lastToast())
        type(R.id.et_auth_idcar, "320302198001011239")
        click(R.id.tv_Auth_put)
        assertEquals(string(R.string.hint_auth_photo), Screens.lastToast())
        // the camera writes its photo where the page asked: a face unlike the registry's is refused
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        // The camera returns no data, so the photo is written to StorageManager's picture path as
        // tmp.jpg before the result arrives.
        fun takePhoto(leftDark: Boolean) {
            click(R.id.img_auth_photo)
            val camera = shadowOf(auth).nextStartedActivity
            assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
            photo(File(StorageManager.getPicPath(), "tmp.jpg"), leftDark)
            shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, null)
            Screens.idle()
        }
        // The top-dark image differs from the registry face, so this attempt fails and the account
        // stays unauthenticated.
        takePhoto(leftDark = false)
        click(R.id.tv_Auth_put)
        // A confirmation popup stands between the put button and the request.
        click(R.id.tvConfirm)
        assertTrue(toast(string(R.string.auth_is_fail)))
        assertEquals("N", user().get("REAL_NAME_AUTHENTICATED").asString)
        // the registry's face matches: the account is authenticated and the access tab opens
        takePhoto(leftDark = true)
        click(R.id.tv_Auth_put)
        click(R.id.tvConfirm)
        assertTrue(Screens.waitFor { auth.isFinishing })
        next(auth, AuthenticatedActivity::class.java)
        assertEquals("Y", user().get("REAL_NAME_AUTHENTICATED").asString)
        // The accepted ID number is saved to the user record.
        assertEquals("320302198001011239", user().get("ID_CARD").asString)
        assertTrue(AccountManager.authenticated)
        tab(2)
        // The access tab shows its fragment once the account is authenticated.
        assertTrue(main.supportFragmentManager.fragments.any { it is AccessFragment && it.isVisible })
    }

    @Test
    fun feedbackHotlineAndSettings() {
        val main = mineTab()
        // feedback with a photo
        click(R.id.tv_info_feedback)
        val feedback = next(main, FeedBackActivity::class.java)
        click(R.id.tv_feedback_add)
        // Empty content is refused before anything is sent.
        assertTrue(toast("反馈内容不能为空"))
        type(R.id.et_feedback_detail, "预约页面加载慢")
        type(R.id.edit_feedback_phone, "13800000001")
        click(R.id.img_feedback_add)
        pickPhoto(feedback)
        Thread.sleep(1100) // the page ignores a second tap within a second
        click(R.id.tv_feedback_add)
        // Submitting waits for the photo upload and the post; the page closes only on success.
        assertTrue(Screens.waitFor { feedback.isFinishing })
        val row = backend.rows("feedback").last()
        assertEquals("预约页面加载慢", row.get("T_BASE_FEEDBACK_INFO_CONTENT").asString)
        // The saved image path has no leading slash, while stored keys begin with one, hence the
        // prefix.
        assertTrue(storedFile("/" + row.get("T_BASE_FEEDBACK_INFO_FEEDBACK_IMAGEPATH").asString)!!.isNotEmpty())
        // the hotline popup dials
        click(R.id.tv_info_call)
        click(R.id.tvConfirm)
        // The hotline popup's confirm starts a dial intent, not a call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        // settings: masked phone, agreement, about, cache, update check
        click(R.id.iv_mine_set)
        val set = next(main, SetActivity::class.java)
        // The phone shows its first three and last four digits with four stars between.
        assertEquals("138****0001", text(R.id.tc_set_phone))
        click(R.id.rl_set_agreement)
        // The agreement opens in WebUrlActivity.
        assertEquals(WebUrlActivity::class.java.name, shadowOf(set).nextStartedActivity.component!!.className)
        click(R.id.rl_set_about)
        next(set, AboutActivity::class.java)
        assertTrue(shows("三医联动"))
        click(R.id.tv_set_clean)
        // Clearing the cache reports success at once.
        assertEquals(string(R.string.clean_success), Screens.lastToast())
        click(R.id.rl_set_updates)
        // The update check answers asynchronously, so this waits for the current-version toast.
        assertTrue(toast(string(R.string.now_version)))
        // change phone: the new number shows masked
        click(R.id.rl_set_change)
        val change = next(set, ChangeActivity::class.java)
        type(R.id.et_change_new, "13600000006")
        click(R.id.tv_change_code)
        // lastCode returns the code the backend sent to that number, or null until one is sent.
        assertTrue(Screens.waitFor { backend.lastCode("13600000006") != null })
        type(R.id.et_change_code, backend.lastCode("13600000006"))
        click(R.id.tv_change_next)
        assertTrue(Screens.waitFor { change.isFinishing })
        // Copies the change page's result code and data back to settings, which then shows the new
        // number masked.
        shadowOf(set).receiveResult(change.intent, shadowOf(change).resultCode, shadowOf(change).resultIntent)
        assertEquals("136****0006", text(R.id.tc_set_phone))
        // logout ends the server's session and returns to the login page
        click(R.id.tv_sign_out)
        click(R.id.tvConfirm)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Logout starts the login page only after the server answers, so this waits for that
        // start.
        assertTrue(Screens.waitFor { shadowOf(set).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name })
        @Suppress("UNCHECKED_CAST")
        val tokens = Backend::class.java.getDeclaredField("tokens").apply { isAccessible = true }.get(backend) as Map<String, String>
        assertFalse(tokens.containsValue("13800000001"))
        // The local token is cleared to an empty string.
        assertEquals("", AccountManager.getToken())
        // Clears the queued starts left by logout.
        app.clearNextStartedActivities()
    }

    @Test
    fun vehiclesLocalList() {
        // The doctor account lands on BusinessActivity, whose fourth tab holds the member entries.
        val shell = login("13900000002", "doc12345", true, BusinessActivity::class.java)
        tab(3)
        click(R.id.tv_member_car)
        val cars = next(shell, CarActivity::class.java)
        click(R.id.tv_car_add)
        next(cars, CarAddActivity::class.java)
        // The add page shows its unbind button once it has loaded.
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.tv_car_unbind) != null })
        click(R.id.tv_car_unbind)
        // Unbinding brings back a screen with the add button.
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.tv_car_add) != null })
    }
}
