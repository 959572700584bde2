/*
 * Robolectric tests drive the home module through real activities against the backend inherited
 * from AppTest, checking both what the screens show and which rows the backend holds afterwards.
 * Every test logs in through resident(), which also waits until AccountManager holds the login id,
 * so later steps can read the saved profile. Navigation is followed with open() or sent(), both of
 * which take the next launch queued on the launching activity's shadow. List rows are tapped by
 * searching the shown view trees for an exact text match. The two booking tests share
 * bookingForm(), which walks the whole booking path and returns the form with the slot time it
 * should show.
 */
package com.pelvitec.threemedicallinkage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.android.material.tabs.TabLayout
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DepartmentActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DepartmentToActivity
import com.pelvitec.threemedicallinkage.module.home.ui.FamilyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.FamilyAddActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HomeDoctorDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HomeFragment
import com.pelvitec.threemedicallinkage.module.home.ui.HospitalDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HospitalQueryActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.home.ui.SubscribeActivity
import com.pelvitec.threemedicallinkage.module.home.ui.SubscribeListActivity
import com.pelvitec.threemedicallinkage.module.home.ui.SubscribeToActivity
import com.pelvitec.threemedicallinkage.module.home.ui.XJLocationActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.AuthActivity
import com.pelvitec.threemedicallinkage.module.news.entity.NewsOneData
import com.pelvitec.threemedicallinkage.module.news.ui.NotificationDtActivity
import com.stx.xmarqueeview.XMarqueeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Calendar
import java.util.Locale

/** The home module's first half: shell, home tab, doctor detail, booking, guide, hospitals, family members. */
@Config(qualifiers = "h1600dp")
class HomeTest : AppTest() {

    /**
     * Logs in with the shared password as a non-business user and lands on MainActivity, then
     * waits until AccountManager's stored id equals the login id; tests that read the nickname or
     * id card straight afterwards depend on this wait.
     */
    private fun resident(id: String = "13800000001"): MainActivity =
        login(id, "abc12345", false, MainActivity::class.java).also {
            assertTrue("profile saved", Screens.waitFor { AccountManager.getID() == id })
        }

    /**
     * The !! makes a missing field fail the test at once instead of skipping the input.
     */
    private fun type(id: Int, text: String) = Screens.find<EditText>(id)!!.setText(text)
    /**
     * Returns the Boolean from Screens.waitFor rather than asserting, so callers wrap it in
     * assertTrue or use it as a condition.
     */
    private fun shown(text: String) = Screens.waitFor { Screens.texts().contains(text) }
    private fun text(id: Int) = Screens.find<TextView>(id)!!.text.toString()

    /** Taps the list row (a RecyclerView child) that shows [text]. */
    private fun tapRow(text: String) {
        // Waiting first makes sure the row is rendered before the view trees are searched, because
        // a list filled by a request may still be empty.
        assertTrue("row $text", shown(text))
        // Depth-first search for a TextView whose text equals the target exactly; isShown skips
        // views that are hidden directly or through a parent.
        fun walk(v: View): View? {
            if (v is TextView && v.text.toString() == text && v.isShown) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        // Searches the roots from the end of Screens.roots(), and firstNotNullOf throws if no root
        // holds a matching view.
        var v: View = Screens.roots().reversed().firstNotNullOf { walk(it) }
        // Climbs to the direct child of the RecyclerView so that the click lands on the row
        // itself; for a text outside any RecyclerView the cast fails once the climb passes the top
        // view.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
        Screens.idle()
    }

    /** Follows the activity [from] started and waits for its first request to answer. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T = next(from, cls).also { Screens.waitFor(300) { false } }

    /**
     * Consumes the queued launch, so two calls in a row see two different launches; an empty queue
     * fails the test with "nothing started".
     */
    private fun sent(from: Activity): Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")

    /**
     * The cast fails unless the latest dialog is an AlertDialog; which is one of the
     * DialogInterface.BUTTON_* constants.
     */
    private fun dialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        Screens.idle()
    }

    @Test
    fun mainShellSavesProfileOffersUpdateAndExitsOnSecondBack() {
        // The release is published before login, so the update check on the main screen already
        // finds a version the existing comment calls newer.
        backend.release(2, "http://example.org/app.apk", "新版本：修复预约问题")
        val main = resident()
        assertEquals("张明", AccountManager.nickname)
        assertEquals("320302198001011234", AccountManager.idCard)
        assertEquals(5, main.findViewById<TabLayout>(R.id.bottomTab).tabCount)
        // the server's version is newer: the update popup, confirm opens the download address
        assertTrue(shown("新版本：修复预约问题"))
        click(R.id.tvConfirm)
        // Confirm hands the download off as an ACTION_VIEW intent whose data is the published
        // address.
        val download = sent(main)
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://example.org/app.apk", download.dataString)
        // The first back press only shows the exit hint and keeps the activity; the second one
        // finishes it.
        main.onBackPressed()
        assertEquals(main.getString(R.string.exit_hint), Screens.lastToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun accessTabWithoutRealNameRevertsAndOffersAuthentication() {
        // A second account whose profile is not real-name authenticated, which makes the access
        // check apply.
        val main = resident("13800001201")
        assertFalse(AccountManager.authenticated)
        assertFalse(Screens.texts().contains("新版本"))
        val tabs = main.findViewById<TabLayout>(R.id.bottomTab)
        // Selecting the tab at index 2 is undone: the selection goes back to index 0 and the
        // authentication prompt appears instead.
        tabs.getTabAt(2)!!.select()
        Screens.idle()
        assertEquals(0, tabs.selectedTabPosition)
        assertTrue(shown(main.getString(R.string.tv_auth_content)))
        click(R.id.tvConfirm)
        assertEquals(AuthActivity::class.java.name, sent(main).component!!.className)
        // booking from the home tab needs it too
        click(R.id.tv_head_subscribe)
        assertTrue(shown(main.getString(R.string.tv_auth_content)))
        click(R.id.tvConfirm)
        assertEquals(AuthActivity::class.java.name, sent(main).component!!.className)
    }

    @Test
    fun homeTabShowsBannerNewsAndRecommendedDoctorsRefreshesAndOpensDoctor() {
        val main = resident()
        // The fragment is found by type among the activity's fragments so that its banner list can
        // be read.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        assertTrue(shown("陈立"))
        // Banner entries arrive as full addresses built on the backend's base URL, in the server's
        // order.
        assertEquals(listOf(backend.url() + "/banner/health-week.png", backend.url() + "/banner/vaccine.png"), home.banner)
        assertTrue(Screens.texts().contains("周敏"))
        assertFalse("not recommended", Screens.texts().contains("李华"))
        // the news marquee: the server's notices; a tap opens the one showing
        val marquee = main.findViewById<XMarqueeView>(R.id.xm_home_headb)
        // Waits until the marquee holds one child per notice row, then reads whichever item is
        // currently displayed instead of assuming the first one.
        assertTrue(Screens.waitFor { marquee.childCount == backend.rows("notices").size })
        val showing = (marquee.currentView as ViewGroup).getChildAt(0)
        val headline = showing.findViewById<TextView>(R.id.tv_marquee).text.toString()
        assertTrue(headline, backend.rows("notices").any { it["CONTENT"].asString == headline })
        showing.performClick()
        val notice = sent(main)
        assertEquals(NotificationDtActivity::class.java.name, notice.component!!.className)
        // The detail screen receives the whole notice as a serializable extra under common_info.
        assertEquals(headline, (notice.getSerializableExtra("common_info") as NewsOneData).CONTENT)
        // an operator recommends another doctor; pulling the list down shows it
        backend.rows("doctorRecommend").add(backend.rows("doctorRecommend")[1].deepCopy().apply {
            addProperty("T_BASE_DOCTOR_RECOMMEND_GKEY", "r09"); addProperty("T_BASE_DOCTOR_RECOMMEND_DOCTOR_NAME", "吴刚")
        })
        // autoRefresh starts the pull-down refresh in code, and the refresh reloads the
        // recommendations, including the new row.
        main.findViewById<SmartRefreshLayout>(R.id.smRefreshLayout).autoRefresh()
        assertTrue(shown("吴刚"))
        tapRow("陈立")
        // open() pauses until the detail request has answered, so the field checks below read
        // loaded values.
        open(main, HomeDoctorDtActivity::class.java)
        assertTrue(shown("从事心血管内科临床工作三十年"))
        assertEquals("陈立", text(R.id.tv_doctor_name))
        assertEquals("徐州市中心医院", text(R.id.tv_doctor_job))
        assertEquals("心内科", text(R.id.tv_doctor_at))
        assertEquals("冠心病、高血压的诊治", text(R.id.tv_doctor_good))
        assertEquals("主任医师", text(R.id.tv_label_a))
    }

    /** Home → hospitals → 徐州市中心医院 → 心内科 → tomorrow, 陈立 → afternoon → the booking form. */
    private fun bookingForm(main: MainActivity): Pair<SubscribeActivity, String> {
        click(R.id.tv_head_subscribe)
        val hospitals = open(main, SubscribeListActivity::class.java)
        tapRow("徐州市中心医院")
        val depts = open(hospitals, DepartmentActivity::class.java)
        assertTrue(shown("妇科"))
        tapRow("心内科")
        val doctors = open(depts, DepartmentToActivity::class.java)
        assertTrue(shown("孙伟"))
        // Calendar.add rolls the month or year over at month end, so the expected date string
        // stays right on the last day of a month.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(tomorrow.time)
        val calendar = doctors.findViewById<RecyclerView>(R.id.recycle_calendar)
        // Child 1 of the date strip is taken to be tomorrow; the next assertion checks its day
        // number and fails if the strip starts on another day.
        calendar.getChildAt(1).performClick()
        Screens.idle()
        assertEquals(tomorrow.get(Calendar.DAY_OF_MONTH).toString(), calendar.getChildAt(1).findViewById<TextView>(R.id.tv_calendar_day).text)
        tapRow("陈立")
        val slot = open(doctors, SubscribeToActivity::class.java)
        assertEquals("冠心病、高血压的诊治", text(R.id.tv_doctor_good))
        // The first press shows a notice that must be confirmed before the slot list; the second
        // press, after the afternoon row is chosen, moves on to the form.
        click(R.id.tv_subscribe_to)
        click(R.id.tv_notice_confirm)
        tapRow("下午")
        click(R.id.tv_subscribe_to)
        // Pairs the form with the expected slot text, which is the chosen date followed by
        // 13:00:00 for the afternoon slot.
        return open(slot, SubscribeActivity::class.java) to "$date 13:00:00"
    }

    @Test
    fun bookingGoesHospitalDepartmentDoctorSlotAndIsStored() {
        val main = resident()
        val (form, time) = bookingForm(main)
        assertEquals(time, text(R.id.tv_subscribe_time))
        assertEquals(listOf("徐州市中心医院", "心内科", "陈立", "张明", "320302198001011234", "13800000001"),
            listOf(R.id.tv_subscribe_hospital, R.id.tv_subscribe_department, R.id.tv_subscribe_doctor,
                R.id.tv_subscribe_acount, R.id.tv_subscribe_number, R.id.tv_subscribe_phone).map { text(it) })
        // The form finishes with RESULT_OK only after the server has answered, which is why the
        // finish is awaited.
        click(R.id.tv_subscribe_comfirm)
        assertTrue(Screens.waitFor { form.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals(form.getString(R.string.get_success), Screens.lastToast())
        // single() fails unless exactly one appointment was stored.
        val row = backend.rows("appointments").single()
        assertEquals(listOf("320300001", "dept-cardio", "D1001", time, "张明", "320302198001011234", "1980-01-01", "13800000001"),
            listOf("orgCode", "deptCode", "doctCode", "seedDate", "patientName", "idcardNo", "birthday", "USER_ID").map { row[it].asString })
        // Pins the exact property count of the stored request, so an added or dropped field fails
        // the test.
        assertEquals(26 + 2, row.size())
    }

    @Test
    fun bookingWithoutBirthDateIsRefused() {
        // This account has no birth date, so the form refuses with a toast, stays open and stores
        // no appointment.
        val (form, _) = bookingForm(resident("13800001202"))
        click(R.id.tv_subscribe_comfirm)
        assertEquals("没有填写生日信息，挂号失败!", Screens.lastToast())
        assertFalse(form.isFinishing)
        assertTrue(backend.rows("appointments").isEmpty())
    }

    @Test
    fun hospitalsThatBookOnTheirOwnSiteOpenTheEncryptedLink() {
        val main = resident()
        click(R.id.tv_head_subscribe)
        val list = open(main, SubscribeListActivity::class.java)
        assertTrue(shown("徐州市儿童医院"))
        // Searching narrows the list, and the wait checks only this activity's window, ignoring
        // other roots.
        type(R.id.etSearch, "人民")
        click(R.id.tvSearch)
        assertTrue(Screens.waitFor { !Screens.texts(list.window.decorView).contains("徐州市儿童医院") })
        tapRow("徐州市第一人民医院")
        // The launch is awaited rather than expected to happen during the tap.
        assertTrue(Screens.waitFor { shadowOf(list).peekNextStartedActivity() != null })
        val people = sent(list)
        assertEquals(WebUrlActivity::class.java.name, people.component!!.className)
        // Each hospital gets its own payload: the first one receives origin 3 with phone, id card
        // and name, the second only origin 2 and the phone.
        assertEquals("origin=3&mobileNo=13800000001&idCard=320302198001011234&name=张明", decoded(people))
        type(R.id.etSearch, "中医")
        click(R.id.tvSearch)
        tapRow("徐州市中医院")
        assertTrue(Screens.waitFor { shadowOf(list).peekNextStartedActivity() != null })
        assertEquals("origin=2&mobileNo=13800000001", decoded(sent(list)))
    }

    /**
     * Checks that the link points at the backend's booking page and decodes everything after data=
     * as URL-safe Base64, so any further parameter would also go to the decoder.
     */
    private fun decoded(web: Intent): String {
        val url = web.getStringExtra("common_info")!!
        assertTrue(url, url.startsWith(backend.url() + "/h5/booking.html?data="))
        return String(Base64.getUrlDecoder().decode(url.substringAfter("data=")))
    }

    @Test
    fun guideAsksPermissionsThenOpensIndoorMap() {
        val main = resident()
        click(R.id.tv_head_guide)
        // Without grants, the first tap only asks for permissions (fine location among them),
        // which shows up as a REQUEST_PERMISSIONS launch.
        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", sent(main).action)
        // Granting all three permissions on the application shadow lets the second tap go straight
        // to XJLocationActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        click(R.id.tv_head_guide)
        next(main, XJLocationActivity::class.java)
    }

    @Test
    fun hospitalListOpensHospitalDetail() {
        val main = resident()
        click(R.id.tv_head_hospital)
        val list = open(main, HospitalQueryActivity::class.java)
        assertTrue(shown("徐州市第一人民医院"))
        tapRow("徐州市中心医院")
        open(list, HospitalDtActivity::class.java)
        // Each detail field is compared with its label prefix, in the same order as the ids below.
        assertEquals(listOf("徐州市中心医院", "三级甲等", "地址：徐州市泉山区解放南路199号", "电话：0516-83956000", "集医疗、教学、科研于一体的综合性医院"),
            listOf(R.id.tv_hospitaldt_hospital, R.id.tv_hospitaldt_level, R.id.tv_hospitaldt_address,
                R.id.tv_hospitaldt_moblie, R.id.tv_hospitaldt_introduce).map { text(it) })
    }

    /** Picks [index] on the popup wheel [tapId] opens and confirms. */
    private fun pick(tapId: Int, index: Int) {
        click(tapId)
        // Sets the wheel index directly; for example, index 1 on the sex wheel later shows up as
        // SEX "2" on the stored member.
        Screens.find<NumberPicker>(R.id.wheelview_select)!!.value = index
        click(R.id.tv_select_done)
    }

    /**
     * Looks members up by name, so the test does not depend on server keys; returns null once the
     * row is gone.
     */
    private fun trustee(name: String): JsonObject? =
        backend.rows("trusteeship").firstOrNull { it["T_BASE_TRUSTEESHIP_NAME"].asString == name }

    @Test
    fun familyMembersAreAddedEditedAndDeleted() {
        val main = resident()
        click(R.id.tv_head_family)
        val family = open(main, FamilyActivity::class.java)
        assertTrue(shown("张小明"))
        // Members bound to other residents do not appear in this resident's list.
        assertFalse("another resident's", Screens.texts().contains("李强"))

        click(R.id.tv_family_add)
        val add = open(family, FamilyAddActivity::class.java)
        type(R.id.et_family_name, "张丽")
        pick(R.id.tv_family_sex, 1)
        click(R.id.tv_family_birth)
        (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.let { root ->
            fun walk(v: View): DatePicker? = v as? DatePicker
                ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
            // The DatePicker is found at any depth in the dialog; Calendar.MARCH is zero-based,
            // and the field still shows month 03.
            walk(root)!!.updateDate(1985, Calendar.MARCH, 15)
        }
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals("1985-03-15", text(R.id.tv_family_birth))
        type(R.id.et_family_job, "徐州市第二中学")
        type(R.id.et_family_phone, "13800000012")
        pick(R.id.tv_family_nation, 0)
        pick(R.id.tv_family_type, 0)
        click(R.id.tv_family_address)
        val wheels = (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.let { root ->
            val out = mutableListOf<NumberPicker>()
            fun walk(v: View) { if (v is NumberPicker) out.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            // Collects every NumberPicker in the address dialog in tree order; the first two come
            // preset to province and city, and index 2 on the third picks the district.
            walk(root); out
        }
        assertEquals(listOf("江苏省", "徐州市"), wheels.take(2).map { it.displayedValues[it.value] })
        wheels[2].value = 2
        dialogButton(DialogInterface.BUTTON_POSITIVE)
        // The address joins the three names, each followed by a space, which also leaves a
        // trailing space.
        assertEquals("江苏省 徐州市 泉山区 ", text(R.id.tv_family_address))
        pick(R.id.tv_family_relatives, 4)
        type(R.id.et_family_idcar, "320302198503151232")
        click(R.id.tv_family_comfirm)
        // An invalid id number is refused with a toast, and nothing is stored.
        assertEquals("身份证无效，不是合法的身份证号码", Screens.lastToast())
        assertNull(trustee("张丽"))
        type(R.id.et_family_idcar, "320302201006011232")
        click(R.id.tv_family_comfirm)
        // This id belongs to a member who is already bound, so the server refuses it.
        assertTrue("server refuses a member bound already", Screens.waitFor { Screens.lastToast() == "该家人已绑定" })
        type(R.id.et_family_idcar, "320302198503151231")
        click(R.id.tv_family_comfirm)
        // Only a valid, unbound id lets the form finish.
        assertTrue(Screens.waitFor { add.isFinishing })
        val added = trustee("张丽")!!
        assertEquals(listOf("u0001", "2", "1985-03-15", "汉", "1", "江苏省 徐州市 泉山区 ", "母女关系", "13800000012"),
            listOf("RESIDENT_GKEY", "SEX", "BIRTHDAY", "NATION", "LIVE_TYPE", "ADDR", "RELATIVES_TYPE", "PHONE")
                .map { added["T_BASE_TRUSTEESHIP_$it"].asString })
        // Robolectric does not hand results back by itself, so RESULT_OK is fed to the list
        // screen, which then reloads and shows the new member.
        shadowOf(family).receiveResult(shadowOf(family).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertTrue(Screens.waitFor { Screens.texts(family.window.decorView).contains("张丽") })

        // edit: the form shows the stored member; the change is saved
        val row = family.findViewById<RecyclerView>(R.id.sl_recycle)
        (0 until row.childCount).map { row.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_family_name)?.text == "张小明" }
            .findViewById<View>(R.id.tv_family_dt).performClick()
        // Editing reuses FamilyAddActivity, filled from the stored member.
        val edit = open(family, FamilyAddActivity::class.java)
        assertEquals("2010-06-01", text(R.id.tv_family_birth))
        assertEquals("男", text(R.id.tv_family_sex))
        type(R.id.et_family_job, "徐州市第三中学")
        // Edits are saved with tv_family_save, not with the confirm button used for adding.
        click(R.id.tv_family_save)
        assertTrue(Screens.waitFor { edit.isFinishing })
        assertEquals("徐州市第三中学", trustee("张小明")!!["T_BASE_TRUSTEESHIP_WORK_UNIT"].asString)

        // delete from the list: the server forgets the member and the list reloads without it
        (0 until row.childCount).map { row.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_family_name)?.text == "张丽" }
            .findViewById<View>(R.id.tv_family_delete).performClick()
        // Deleting removes the row on the server and in the list, and the other member stays
        // listed.
        assertTrue(Screens.waitFor { trustee("张丽") == null && !Screens.texts(family.window.decorView).contains("张丽") })
        assertTrue(Screens.texts(family.window.decorView).contains("张小明"))
    }
}
