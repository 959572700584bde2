/*
 * Logs in as one resident and walks the home tab's screens, checking what lists and details show
 * and, where a screen saves, the rows the backend then holds. Helpers click to open a screen and
 * take the activity it starts, wait for a shown RecyclerView with an expected row count, force a
 * layout so rows can be read and clicked, and press the title bar's right action. Each test starts
 * from main(), which waits until the profile is stored. Backend rows are read live, so a test can
 * seed a table before logging in or see an edit in a row fetched earlier.
 */
package com.pelvitec.threemedicallinkage

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.lib.widget.TitleBar
import com.pelvitec.threemedicallinkage.base.WebUrlActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DailyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DailyDetailActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DoctorDetailActivity
import com.pelvitec.threemedicallinkage.module.home.ui.ExpressActivity
import com.pelvitec.threemedicallinkage.module.home.ui.ExpressAddActivity
import com.pelvitec.threemedicallinkage.module.home.ui.FamilyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.FamilyAddActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthCheckReportActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthRecipeActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthyInfoActivity
import com.pelvitec.threemedicallinkage.module.home.ui.HealthyInfoDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.home.ui.PrescriptionActivity
import com.pelvitec.threemedicallinkage.module.home.ui.PrescriptionDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.SearchActivity
import com.pelvitec.threemedicallinkage.module.home.ui.TestDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.TestRecordActivity
import com.pelvitec.threemedicallinkage.module.home.ui.TestSetActivity
import com.pelvitec.threemedicallinkage.module.home.ui.TestToSetActivity
import com.pelvitec.threemedicallinkage.module.home.ui.VisitDtActivity
import com.pelvitec.threemedicallinkage.module.home.ui.VisitDtListActivity
import com.pelvitec.threemedicallinkage.module.home.ui.VisitRecordActivity
import com.pelvitec.threemedicallinkage.module.home.ui.WearListActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.InfoActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.SetActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Home jobs (daily protection, search, prescriptions, addresses, SOS, health record and its details,
 *  record privacy, web page), from the resident's home tab against the backend stand-in. */
class HomeRecordsTest : AppTest() {

    /**
     * Every test uses this one phone and password. The wait on AccountManager.idCard ensures the
     * profile is stored before any screen is opened.
     */
    private fun main(): MainActivity = login("13800000001", "abc12345", false, MainActivity::class.java).also {
        assertTrue("profile saved", Screens.waitFor { AccountManager.idCard.isNotEmpty() })
    }

    /**
     * Acts on the screen that Screens.find searches. The !! fails the test at once when no
     * EditText with that id is showing.
     */
    private fun type(id: Int, text: String) = Screens.find<EditText>(id)!!.setText(text)

    /** Clicks a home-tab button and follows the screen it opens. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        // Idling after the click lets the start request go through before next looks for the
        // started screen of type cls.
        from.findViewById<View>(id)!!.performClick()
        Screens.idle()
        return next(from, cls)
    }

    /** The showing list with [id] in [a] once it holds [count] rows (headers included). */
    private fun list(a: Activity, count: Int, id: Int = R.id.rvCommon): RecyclerView {
        // Walks down from the window's decor view, skipping hidden views and all their children.
        // It keeps the last RecyclerView in walk order whose id and row count both match.
        var found: RecyclerView? = null
        fun walk(v: View) {
            if (!v.isShown) return
            // A BaseQuickAdapter counts as header rows plus data rows, so footers and load-more
            // views are left out; other adapters use itemCount. For example, the daily list with
            // one banner header and two articles counts 3.
            val rows = (v as? RecyclerView)?.adapter?.let { a -> (a as? BaseQuickAdapter<*, *>)?.let { it.headerLayoutCount + it.data.size } ?: a.itemCount }
            if (v.id == id && rows == count) found = v as RecyclerView
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // found is reset on each try, so a list that stops matching between tries is not returned.
        // A timeout fails the test with the count and screen in the message.
        assertTrue("list of $count in $a", Screens.waitFor { found = null; walk(a.window.decorView); found != null })
        return found!!
    }

    private fun row(rv: RecyclerView, position: Int): View {
        // The list is measured 1080 wide and up to 20000 high, then laid out at that height, so
        // every row of these short lists gets a view holder. A row that is not laid out makes the
        // !! throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Idles after the click so any screen the row opens has started before the caller asks for it.
     */
    private fun clickRow(rv: RecyclerView, position: Int) = row(rv, position).performClick().also { Screens.idle() }

    private fun texts(v: View) = Screens.texts(v, true)

    /**
     * Child 1 of TitleBar is used as the right-hand action: search on the daily and prescription
     * screens, and privacy settings on the resident's own record.
     */
    private fun titleRight(a: Activity) = a.findViewById<TitleBar>(R.id.titleBar).getChildAt(1).performClick().also { Screens.idle() }

    /**
     * Returns the backend's own row objects, so later changes show up in a row fetched earlier;
     * the address edit check relies on this.
     */
    private fun stored(table: String): List<JsonObject> = backend.rows(table)

    @Test
    fun dailyProtectionListDetailAndSearch() {
        val main = main()
        val daily = open(main, R.id.tv_head_daily, DailyActivity::class.java)
        val rows = list(daily, 3) // banner header + two articles
        // Position 0 is the banner header, so the first article is row 1 and the second is row 2.
        assertTrue(texts(row(rows, 1)).containsAll(listOf("夏季防暑指南", "防暑", "2021-06-01")))
        clickRow(rows, 2)
        val detail = next(daily, DailyDetailActivity::class.java)
        val web = shadowOf(detail.findViewById<WebView>(R.id.web_dailydt_introduce))
        // The detail shows the article through loadDataWithBaseURL, so its HTML is read from the
        // WebView shadow rather than from a loaded URL.
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("勤洗手，戴口罩"))

        // The click goes to the daily screen's own title bar, even though the detail was opened
        // over it.
        titleRight(daily)
        val search = next(daily, SearchActivity::class.java)
        type(R.id.etSearch, "流感")
        click(R.id.tvSearch)
        // The search term yields one match, and only that row's first text is compared.
        assertEquals(listOf("流感预防须知"), texts(row(list(search, 1), 0)).take(1))
    }

    @Test
    fun prescriptionsFamousDoctorsPagedAndInspectionDetail() {
        val main = main()
        val pres = open(main, R.id.tv_head_prescription, PrescriptionActivity::class.java)
        // The first page holds 15 doctors.
        val doctors = list(pres, 15)
        assertTrue(texts(row(doctors, 0)).containsAll(listOf("王建国", "主任医师", "徐州市中医院", "从医11年")))
        // pulling up loads the second page (16th doctor) below the first
        (doctors.parent as SmartRefreshLayout).autoLoadMore()
        // list now waits for 16 rows; row 15 is the first doctor of the second page, shown below
        // the first page.
        assertEquals("秦书华", texts(row(list(pres, 16), 15))[0])
        // Row 1 of the same list opens another doctor's detail. The name is only checked through
        // waitFor because it is filled after the screen starts.
        clickRow(doctors, 1)
        val doctor = next(pres, DoctorDetailActivity::class.java)
        assertTrue(Screens.waitFor { doctor.findViewById<TextView>(R.id.tv_doctor_name).text == "刘德明" })
        assertEquals("徐州市中心医院", doctor.findViewById<TextView>(R.id.tv_doctor_job).text.toString())

        titleRight(pres) // famous-doctor search
        val search = next(pres, SearchActivity::class.java)
        type(R.id.etSearch, "秦")
        click(R.id.tvSearch)
        assertEquals("秦书华", texts(row(list(search, 1), 0))[0])

        // Because list only sees shown views, with tab 1 selected it finds the two-row inspection
        // list under the default id rather than the doctor list.
        pres.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        Screens.idle()
        val inspections = list(pres, 2)
        assertTrue(texts(row(inspections, 0)).containsAll(listOf("血常规检查", "2021-03-01")))
        clickRow(inspections, 0)
        val dt = next(pres, PrescriptionDtActivity::class.java)
        assertTrue(Screens.waitFor { dt.findViewById<TextView>(R.id.tv_pres_creator).text == "王建国" })
        // Only the end of the name view is compared, since the item name is preceded by other
        // text.
        assertTrue(dt.findViewById<TextView>(R.id.tv_pre_name).text.endsWith("血常规检查"))
        assertEquals("空腹采血，查白细胞、红细胞和血小板。", dt.findViewById<TextView>(R.id.tv_pre_introduce).text.toString())

        // With tab 1 selected, the same title action opens the inspection search, so what the
        // right action does depends on the current tab.
        titleRight(pres) // inspection-prescription search
        val found = next(pres, SearchActivity::class.java)
        type(R.id.etSearch, "肝")
        click(R.id.tvSearch)
        assertEquals("肝功能检查", texts(row(list(found, 1), 0))[0])
    }

    @Test
    fun receivingAddressesAddEditDelete() {
        val main = main()
        val express = open(main, R.id.tv_head_express, ExpressActivity::class.java)
        assertTrue(texts(row(list(express, 1), 0)).containsAll(listOf("张明", "13800000001", "中山北路1号")))
        // Adding, editing and deleting all go through ExpressAddActivity, opened over the address
        // list.
        fun form(): ExpressAddActivity = next(express, ExpressAddActivity::class.java)
        // Waits for the form to finish, then hands the list screen a RESULT_OK by hand so it
        // reloads. The list checks that follow depend on that reload.
        fun back(add: ExpressAddActivity) {
            assertTrue(Screens.waitFor { add.isFinishing })
            shadowOf(express).receiveResult(add.intent, Activity.RESULT_OK, null)
            Screens.idle()
        }

        express.findViewById<View>(R.id.llExpressAdd).performClick()
        val add = form()
        type(R.id.et_express_addressee, "李芳")
        type(R.id.et_express_mobile, "1390000")
        // Submitted without an address, the form stops at its own check and shows the hint_address
        // string.
        click(R.id.tv_express_add)
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hint_address), Screens.lastToast())
        click(R.id.tv_express_address) // province picker: confirm the first province, city and district
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.idle()
        // Each picked part is followed by a space, which is why the text ends with one.
        assertEquals("江苏省 徐州市 鼓楼区 ", add.findViewById<TextView>(R.id.tv_express_address).text.toString())
        type(R.id.et_express_address_dt, "淮海路8号")
        click(R.id.tv_express_add)
        assertTrue(Screens.waitFor { Screens.lastToast() == "手机号格式不正确" }) // the server's check
        type(R.id.et_express_mobile, "13900001111")
        click(R.id.tv_express_add)
        back(add)
        // The new row is the last in the table. Each column name is the table prefix plus a
        // suffix, such as T_BASE_RECEIVING_ADDRESS_NAME.
        val added = stored("receivingAddress").last()
        assertEquals(listOf("李芳", "13900001111", "江苏省", "徐州市", "鼓楼区", "淮海路8号", "u0001"),
            listOf("NAME", "PHONE", "PROVINCE", "CITY", "DISTRICT", "DETAIL_ADDR", "RESIDENT_GKEY").map { added.get("T_BASE_RECEIVING_ADDRESS_$it").asString })
        // The list now has two rows: the address the resident already had, and the new one at
        // position 1.
        var rows = list(express, 2)

        row(rows, 1).findViewById<View>(R.id.ivExpressEdit).performClick()
        val edit = form()
        assertEquals("淮海路8号", edit.findViewById<EditText>(R.id.et_express_address_dt).text.toString())
        type(R.id.et_express_address_dt, "淮海路10号")
        click(R.id.tv_express_save)
        back(edit)
        // added was fetched before the edit, so its new value shows the save changed that same row
        // rather than adding another.
        assertEquals("淮海路10号", added.get("T_BASE_RECEIVING_ADDRESS_DETAIL_ADDR").asString)
        rows = list(express, 2)
        assertTrue(Screens.waitFor { texts(row(rows, 1)).contains("淮海路10号") })

        row(rows, 1).findViewById<View>(R.id.ivExpressEdit).performClick()
        val del = form()
        // Delete is offered on the edit form. Afterwards one row is left, both on the backend and
        // in the list.
        click(R.id.tv_express_delete)
        back(del)
        assertEquals(1, stored("receivingAddress").size)
        list(express, 1)
    }

    @Test
    fun sosSavesLocationThenDials120() {
        val main = main()
        val app = RuntimeEnvironment.getApplication()
        // Location and phone-state permissions are granted first, so the SOS click reaches its GPS
        // check instead of stopping at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // With GPS off, the click only shows a toast and stores nothing.
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        main.findViewById<View>(R.id.tv_head_seekhelp).performClick()
        assertEquals("系统检测到未开启GPS定位服务,请开启", Screens.lastToast())
        assertTrue(stored("helpLocation").isEmpty())

        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This last known GPS fix is what the saved row is expected to carry: longitude 117.18,
        // latitude 34.26.
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { longitude = 117.18; latitude = 34.26 })
        main.findViewById<View>(R.id.tv_head_seekhelp).performClick()
        assertTrue(Screens.waitFor { stored("helpLocation").isNotEmpty() })
        val saved = stored("helpLocation")[0]
        assertEquals(listOf(117.18, 34.26), listOf("LONGITUDE", "LATITUDE").map { saved.get("T_BASE_HELP_LOCATION_$it").asDouble })
        // The phone number saved with the location is the one used to log in.
        assertEquals("13800000001", saved.get("T_BASE_HELP_LOCATION_PHONE").asString)
        // Confirming starts ACTION_DIAL for tel:120, which fills in the number and leaves placing
        // the call to the user.
        click(R.id.tvConfirm)
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:120", dial.data.toString())
    }

    @Test
    fun healthRecordAndTheFiveVisitDetails() {
        val main = main()
        val record = open(main, R.id.tv_archives_more, HealthyActivity::class.java)
        assertTrue(Screens.waitFor { record.findViewById<TextView>(R.id.tv_health_name).text == "张明" })
        // The age is matched as any number followed by the age suffix, two spaces and the sex, so
        // the check does not depend on today's date.
        assertTrue(record.findViewById<TextView>(R.id.tv_health_age).text.matches(Regex("\\d+岁  男")))
        record.findViewById<View>(R.id.img_health_info).performClick()
        // On the resident's own record, the info icon opens InfoActivity; a family member's record
        // opens FamilyAddActivity instead.
        assertEquals(InfoActivity::class.java.name, shadowOf(record).nextStartedActivity.component!!.className)

        val visits = open(record, R.id.tvHealthyVisit, VisitRecordActivity::class.java)
        val v = list(visits, 1)
        assertTrue(texts(row(v, 0)).containsAll(listOf("徐州市中心医院")))
        assertTrue(texts(row(v, 0)).any { it.contains("急性上呼吸道感染") })
        // The screen's name and birth properties are waited for along with the row, since they are
        // set after the screen starts.
        assertTrue(Screens.waitFor { visits.name == "张明" && visits.birth == "1980-01-01" })
        clickRow(v, 0)
        val five = next(visits, VisitDtListActivity::class.java)
        val entries = list(five, 5)
        // Rows start screens of different classes, so the class named in the started intent is
        // built and set up by hand instead of using next.
        fun detail(position: Int): Activity {
            clickRow(entries, position)
            val intent = shadowOf(five).nextStartedActivity
            return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get().also { Screens.idle() }
        }
        // Collects the texts of every row in the list with this id and row count, then checks that
        // all expected strings appear somewhere among them.
        fun shows(a: Activity, id: Int, count: Int, vararg expected: String) {
            val rv = list(a, count, id)
            val all = (0 until count).flatMap { texts(row(rv, it)) }
            assertTrue("$all", all.containsAll(expected.toList()))
        }
        // VisitDtActivity serves entries 0, 2 and 4, with 11, 11 and 12 rows. Entries 1 and 3 open
        // the recipe and check-report screens, with 2 rows each.
        val clinic = detail(0) as VisitDtActivity
        shows(clinic, R.id.rvHealth, 11, "张明", "1980-01-01", "过敏史", "青霉素过敏", "既往史", "既往体健", "37.8")
        // Row 2 of the clinic detail holds the complaint label and its text together.
        assertTrue(texts(row(list(clinic, 11, R.id.rvHealth), 2)).containsAll(listOf("主诉", "咳嗽三天")))
        shows(detail(1) as HealthRecipeActivity, R.id.rvHealth, 2, "连花清瘟胶囊", "1.4g", "饭后服用")
        shows(detail(2) as VisitDtActivity, R.id.rvHealth, 11, "出院手术", "未行手术", "离院方式", "医嘱离院", "手术情况", "无手术")
        shows(detail(3) as HealthCheckReportActivity, R.id.rvHealth, 2, "胸部X线", "双肺纹理清晰", "未见异常")
        shows(detail(4) as VisitDtActivity, R.id.rvHealth, 12, "支气管镜检查", "30分钟", "顺利")
    }

    @Test
    fun familyMembersRecordAndVisits() {
        // the member's header comes from this year's payment detail
        val year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)
        // rows returns the live list, so the copy added here is what the backend serves. It must
        // be in place before login opens any screen.
        val payments = backend.rows("payments")
        // Copies the member's existing payment row and sets the current year, a date in that year,
        // and the age as year minus 2011. The record's header reads this row.
        payments.add(payments.first { it["T_BASE_RESIDENT_PAYMENT_DETAIL_FULL_NAME"].asString == "张小明" }.deepCopy().apply {
            addProperty("T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_YEAR", "$year")
            addProperty("T_BASE_RESIDENT_PAYMENT_DETAIL_PAYMENT_DATE", "$year-03-15 10:20:00")
            addProperty("T_BASE_RESIDENT_PAYMENT_DETAIL_AGE", "${year - 2011}")
        })
        val main = main()
        val family = open(main, R.id.tv_head_family, FamilyActivity::class.java)
        row(list(family, 1, R.id.sl_recycle), 0).findViewById<View>(R.id.tv_family_health).performClick()
        val record = next(family, HealthyActivity::class.java)
        assertTrue(Screens.waitFor { record.findViewById<TextView>(R.id.tv_health_name).text == "张小明" })
        // The shown age is the one stored above, the year minus 2011, followed by the suffix and
        // sex.
        assertEquals("${year - 2011}岁  男", record.findViewById<TextView>(R.id.tv_health_age).text.toString())
        assertTrue(!record.findViewById<TitleBar>(R.id.titleBar).getChildAt(1).isShown) // no privacy settings for a member
        record.findViewById<View>(R.id.img_health_info).performClick()
        assertEquals(FamilyAddActivity::class.java.name, shadowOf(record).nextStartedActivity.component!!.className)
        val visits = open(record, R.id.tvHealthyVisit, VisitRecordActivity::class.java)
        val v = list(visits, 1)
        assertTrue(texts(row(v, 0)).containsAll(listOf("徐州市儿童医院")))
        clickRow(v, 0)
        val five = next(visits, VisitDtListActivity::class.java)
        // The first of the five entries opens the clinic detail, which here is reached through
        // next.
        clickRow(list(five, 5), 0)
        val clinic = next(five, VisitDtActivity::class.java)
        val rows = list(clinic, 11, R.id.rvHealth)
        // Row 0 is the member's header with name and birth date; row 1 carries the diagnosis.
        assertTrue(texts(row(rows, 0)).containsAll(listOf("张小明", "2010-06-01")))
        assertTrue(texts(row(rows, 1)).contains("支气管炎"))
    }

    @Test
    fun physicalExamsDailyDataAndWearables() {
        val main = main()
        val exams = open(main, R.id.iv_home_examin, TestRecordActivity::class.java)
        val e = list(exams, 1)
        assertTrue(texts(row(e, 0)).containsAll(listOf("徐州市中心医院", "张明", "健康体检")))
        clickRow(e, 0)
        val dt = next(exams, TestDtActivity::class.java)
        val groups = list(dt, 3, R.id.rvHealth) // header + two check types
        // The header row holds the name, the sex and the age.
        assertTrue(texts(row(groups, 0)).containsAll(listOf("张明", "男", "41")))
        assertTrue(texts(row(groups, 1)).containsAll(listOf("一般检查", "李华", "身高", "175cm", "体重", "70kg")))
        assertTrue(texts(row(groups, 2)).containsAll(listOf("血常规", "白细胞", "5.6")))

        // The record is opened from main again, which stays open under the exam screens.
        val record = open(main, R.id.tv_archives_more, HealthyActivity::class.java)
        val daily = open(record, R.id.tvHealthyDaily, HealthyInfoActivity::class.java)
        row(list(daily, 1), 0).findViewById<View>(R.id.tv_health_more).performClick()
        val data = next(daily, HealthyInfoDtActivity::class.java)
        // Texts are read from the whole window, since this detail has no list.
        assertTrue(Screens.texts(data.window.decorView).containsAll(listOf("2021-06-02 08:00:00", "荤、素混食", "睡眠良好")))
        assertTrue(Screens.texts(data.window.decorView).any { it.contains("120/80") })

        val wear = open(record, R.id.tvHealthyWear, WearListActivity::class.java)
        // One wearable row, each value shown with its label.
        assertTrue(texts(row(list(wear, 1), 0)).containsAll(listOf("智能手环", "步数：9000", "睡眠：7.5小时", "心率：75")))
    }

    @Test
    fun recordPrivacySwitchesAreSavedOnTheServer() {
        val main = main()
        val record = open(main, R.id.tv_archives_more, HealthyActivity::class.java)
        titleRight(record)
        val set = next(record, TestSetActivity::class.java)
        // Three kinds, each backed by its own table and column prefix, as passed to toggle below.
        val kinds = list(set, 3)
        assertEquals(listOf("门诊", "住院", "体检"), (0..2).map { texts(row(kinds, it))[0] })
        fun toggle(position: Int, table: String, prefix: String) {
            clickRow(kinds, position)
            val screen = next(set, TestToSetActivity::class.java)
            // A lambda, so each call reads the switch from the list as it stands after a reload
            // rather than a stale view.
            val switch = { row(list(screen, 1), 0).findViewById<View>(R.id.img_set_select) }
            assertTrue(!switch().isSelected)
            switch().performClick()
            // Only the table's first row is checked, and the flag is stored as the string 1.
            assertTrue(Screens.waitFor { stored(table)[0].get(prefix + "IS_PRIVACY").asString == "1" })
            assertTrue(Screens.waitFor { switch().isSelected }) // reloaded from the server
        }
        toggle(0, "outpatientEmergency", "T_BASE_OUTPATIENT_EMERGENCY_")
        toggle(1, "inpatientRecord", "T_BASE_INPATIENT_RECORD_")
        // Reopening the inpatient kind after saving shows the switch selected, so the screen takes
        // the flag from the backend rather than from its own state.
        clickRow(kinds, 1) // reopened: 住院 stays private
        assertTrue(row(list(next(set, TestToSetActivity::class.java), 1), 0).findViewById<View>(R.id.img_set_select).isSelected)
        toggle(2, "physicalExamination", "T_BASE_PHYSICAL_EXAMINATION_")
    }

    @Test
    fun webPageScreenLoadsTheAgreement() {
        val main = main()
        // Tab 4 of the bottom bar leads to the screen holding iv_mine_set.
        main.findViewById<TabLayout>(R.id.bottomTab).getTabAt(4)!!.view.performClick()
        Screens.idle()
        click(R.id.iv_mine_set)
        val set = next(main, SetActivity::class.java)
        set.findViewById<View>(R.id.rl_set_agreement).performClick()
        val web = next(set, WebUrlActivity::class.java)
        assertTrue(Screens.texts(web.findViewById(R.id.titleBar)).contains(web.getString(R.string.set_agreement)))
        // The page is UserAgreement.html under the backend's base URL, loaded in the screen's own
        // WebView.
        assertEquals(backend.url() + "/UserAgreement.html", shadowOf(web.findViewById<WebView>(R.id.web_url)).lastLoadedUrl)
        // No other screen is started, so the agreement opens inside the app.
        assertNull(shadowOf(web).nextStartedActivity)
    }
}
