/*
 * Drives the doctor app through its own screens, starting from the launcher login, against the
 * backend that AppTest starts afresh for each test, so every test begins from the same seeded
 * data. open clicks a view and follows the screen it starts; back hands a finished child's result
 * to its parent. api posts straight to the backend with the logged-in token, and records and
 * addRecord use it to seed service records or to check what a form saved. Pickers, the camera and
 * dialogs are answered through Robolectric shadows.
 */
package com.pelvitec.threemedicallinkage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.business.ui.FaceActivity
import com.pelvitec.threemedicallinkage.module.business.ui.FaceAddActivity
import com.pelvitec.threemedicallinkage.module.business.ui.FaceListActivity
import com.pelvitec.threemedicallinkage.module.business.ui.ManageActivity
import com.pelvitec.threemedicallinkage.module.business.ui.ManageAddActivity
import com.pelvitec.threemedicallinkage.module.business.ui.StatisticsActivity
import com.pelvitec.threemedicallinkage.module.business.ui.UserAddActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DailyActivity
import com.pelvitec.threemedicallinkage.module.home.ui.PrescriptionActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.CarActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.FeedBackActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.MemberActivity
import com.pelvitec.threemedicallinkage.module.mine.ui.SetActivity
import com.pelvitec.threemedicallinkage.utils.StorageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** The doctor app, from the launcher with the doctor's login, against the backend stand-in. */
class BusinessTest : AppTest() {
    /**
     * Read anew on each use, since each test gets its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Prefix of every service-record field the backend accepts and returns, so the description
     * travels as T_BASE_SERVICES_RESIDENTS_SERVICE_DESCRIPTION.
     */
    private val record = "T_BASE_SERVICES_RESIDENTS_"

    /**
     * The doctor flag taps tvMedical before signing in. Reaching BusinessActivity is not enough:
     * it also waits until AccountManager holds organisation code 320300001.
     */
    private fun doctor(): BusinessActivity =
        login("13900000002", "doc12345", true, BusinessActivity::class.java).also {
            assertTrue(Screens.waitFor { AccountManager.getOrgCode() == "320300001" })
        }

    /**
     * type and toast act on whatever screen is showing, text on the given activity; toast waits
     * until the latest toast equals the text.
     */
    private fun type(id: Int, text: String) = Screens.find<EditText>(id)!!.setText(text)
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun toast(expected: String) = assertTrue(expected, Screens.waitFor { Screens.lastToast() == expected })

    /** Clicks [id] on [from] and follows the screen it opens. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<View>(id).performClick()
        Screens.idle()
        return next(from, cls)
    }

    /** Waits for [child] to finish and hands its result to [parent], as Android does. */
    private fun back(parent: Activity, child: Activity) {
        assertTrue("finished", Screens.waitFor { child.isFinishing })
        // With its window GONE the finished child no longer counts as showing, so find and click
        // reach the parent again.
        child.window.decorView.visibility = View.GONE
        // The parent's onActivityResult gets the child's code and data, matched by the intent that
        // started the child.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        Screens.idle()
    }

    private fun rows(a: Activity, list: Int = R.id.rvCommon) = a.findViewById<RecyclerView>(list).adapter!!

    private fun clickRow(a: Activity, list: Int, position: Int) {
        val rv = a.findViewById<RecyclerView>(list)
        // A 4000 px tall layout gives rows up to that height their view holders; for a row not
        // laid out, findViewHolderForAdapterPosition gives null and the !! fails.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screens.idle()
    }

    /** A request to the stand-in with the app's token, as the app sends it. */
    private fun api(path: String, vararg params: Pair<String, String>): JsonObject {
        // Values are URL-encoded and keys sent as they are, in the query string of a POST with no
        // body. The token goes in Authorization exactly as AccountManager stores it.
        val query = params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
        val c = URL("${backend.url()}/$path?$query").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.setRequestProperty("Authorization", AccountManager.getToken())
        // An error status makes getInputStream throw, so the test fails with an IOException.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /**
     * Reads result[0].result.data of a first page of up to 100 records.
     */
    private fun records() = api("nps-medical-base/dataApi/queryServicesResidentsVo", "PAGE_SIZE" to "100", "PAGE_INDEX" to "1")
        .getAsJsonArray("result")[0].asJsonObject.getAsJsonObject("result").getAsJsonArray("data").map { it.asJsonObject }

    /**
     * Each insert uses the same seeded resident and ID card; only description and service time
     * vary.
     */
    private fun addRecord(description: String, time: String) = api(
        "nps-medical-base/dataApi/insertServicesResidents", "${record}RESIDENT_NAME" to "赵强",
        "${record}RESIDENT_GKEY" to "u0012", "${record}IDCARD" to "320302196207070032",
        "${record}SERVICE_TIME" to time, "${record}SERVICE_DESCRIPTION" to description
    )

    /**
     * A 24 by 24 PNG of a single colour in the cache directory.
     */
    private fun picture(name: String, color: Int): File = File(app.cacheDir, name).also { f ->
        val bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps the photo grid's add tile and hands the picker's answer back (the system picker's file URIs). */
    private fun pickPhotos(a: Activity, vararg files: File) {
        // The storage permission is granted before the tap, and the grid's last item is tapped as
        // the add tile.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        clickRow(a, R.id.rvPicture, rows(a, R.id.rvPicture).itemCount - 1)
        val picker = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The first file starts the ClipData and the rest follow in order, so one answer carries
        // every picked file.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, Intent().apply { clipData = clip })
        Screens.idle()
    }

    /**
     * backend.release publishes version 2 with the message the update popup must show. Each of the
     * four tabs must show exactly one visible fragment, in the order listed; single fails on none
     * or several.
     */
    @Test
    fun shellTabsDoctorInfoAndUpdateCheck() {
        // the update file on the server names a newer version than the app's 1
        backend.release(2, "", "发现新版本2.0")
        val shell = doctor()
        val tabs = shell.findViewById<TabLayout>(R.id.bottomTab)
        assertEquals(4, tabs.tabCount)
        listOf("BusinessFragment", "MedicalFragment", "NewsFragment", "MemberFragment").forEachIndexed { i, name ->
            tabs.getTabAt(i)!!.select()
            Screens.idle()
            assertEquals(name, shell.supportFragmentManager.fragments.single { it.isVisible }.javaClass.simpleName)
        }
        assertEquals("徐州市中心医院", AccountManager.getOrgName())
        assertEquals("李华", AccountManager.nickname)
        // The release message appears in the update popup's tvDetail once the version check has
        // answered.
        assertTrue(Screens.waitFor { Screens.find<TextView>(R.id.tvDetail)?.text == "发现新版本2.0" })
    }

    @Test
    fun businessHomeBannerAndEntries() {
        val shell = doctor()
        // the banner shows one picture for each banner the server keeps
        val banners = api("nps-medical-base/dataApi/queryBannerInfo").getAsJsonArray("result")[0].asJsonObject
            .getAsJsonObject("result").getAsJsonArray("data").size()
        // The Banner's first child is the group holding one child per picture; the wait compares
        // its child count with the server's banner count.
        val flipper = shell.findViewById<com.youth.banner.Banner>(R.id.bannerHome).getChildAt(0) as android.view.ViewGroup
        assertTrue(banners > 0 && Screens.waitFor { flipper.childCount == banners })
        // Each tile is opened and finished right away; open fails if a tile starts another class
        // or nothing.
        mapOf(
            R.id.rlBusinessProtect to DailyActivity::class.java, R.id.rlBusinessLocation to PrescriptionActivity::class.java,
            R.id.rlBusinessStatistics to StatisticsActivity::class.java, R.id.rlBusinessManage to ManageActivity::class.java,
            R.id.rlBusinessFace to FaceListActivity::class.java
        ).forEach { (id, cls) -> open(shell, id, cls).finish() }
    }

    @Test
    fun statisticsCountTheOrganisationsResidents() {
        val shell = doctor()
        // seeded: two residents served by the organisation, none today; one more served now
        addRecord("今日上门", com.pelvitec.threemedicallinkage.utils.DateFormatUtils.getNowDate)
        // The record is inserted before the screen opens, so its first load counts it: today's
        // figure is 1 while the total stays 2.
        val stats = open(shell, R.id.rlBusinessStatistics, StatisticsActivity::class.java)
        assertTrue(Screens.waitFor { text(stats, R.id.tvStatisticsNow) == "1" && text(stats, R.id.tvStatisticsAll) == "2" })
        assertEquals("1", text(stats, R.id.tvStatisticsPei))
    }

    @Test
    fun servedResidentsRefreshAndPage() {
        val shell = doctor()
        // Fifteen records dated 2024-06-01 to 2024-06-15 at 08:00, from "%02d" of it + 1; with the
        // 2 seeded they make 17.
        repeat(15) { addRecord("随访$it", "2024-06-%02d 08:00:00".format(it + 1)) }
        val manage = open(shell, R.id.rlBusinessManage, ManageActivity::class.java)
        // 17 of the organisation's records, newest first, 15 a page; the other organisation's record is not there
        assertTrue(Screens.waitFor { rows(manage).itemCount == 15 })
        val layout = manage.findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smRefreshLayout)
        // Loading more fetches the second page, which brings the remaining 2 records.
        assertTrue(layout.autoLoadMore())
        assertTrue(Screens.waitFor { rows(manage).itemCount == 17 })
        assertTrue(Screens.texts(manage.window.decorView).none { it == "其他机构的记录" })
        // Added after the list has loaded, dated 2024-07-01, so only a refresh can show it.
        addRecord("新增随访", "2024-07-01 08:00:00")
        // The refresh is requested only once the load-more has settled back in state None, and its
        // true answer is asserted.
        assertTrue(Screens.waitFor { layout.state == com.scwang.smart.refresh.layout.constant.RefreshState.None })
        assertTrue(layout.autoRefresh())
        // After the refresh the list holds one page again, 15 rows, with the newest record in the
        // first row.
        assertTrue(Screens.waitFor { Screens.texts(manage.findViewById(R.id.rvCommon)).firstOrNull() == "赵强" &&
            Screens.texts(manage.findViewById(R.id.rvCommon)).contains("新增随访") && rows(manage).itemCount == 15 })
    }

    @Test
    fun addViewEditAndDeleteServiceRecord() {
        val shell = doctor()
        val manage = open(shell, R.id.rlBusinessManage, ManageActivity::class.java)
        assertTrue(Screens.waitFor { rows(manage).itemCount == 2 })
        val add = open(manage, R.id.tv_manage_add, ManageAddActivity::class.java)
        // find the resident by ID card: empty, a bad card, then the right one
        click(R.id.tv_manage_search)
        toast(app.getString(R.string.hint_user_search))
        type(R.id.et_manage_search, "320302198001011234")
        click(R.id.tv_manage_search)
        toast("身份证无效，不是合法的身份证号码")
        type(R.id.et_manage_search, "320302196207070032")
        click(R.id.tv_manage_search)
        assertTrue(Screens.waitFor { text(add, R.id.tv_manage_name) == "赵强" })
        assertEquals("男", text(add, R.id.tv_manage_sex))
        // chips: blood type 3, allergies 2 and 3; a diagnosis date; two photos; a description
        clickRow(add, R.id.rv_blood, 2)
        clickRow(add, R.id.rv_allergy, 1)
        clickRow(add, R.id.rv_allergy, 2)
        click(R.id.tv_select_time_a)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months count from 0, so month 2 is March and the field reads 2023-03-15.
        findDatePicker(dialog.window!!.decorView)!!.updateDate(2023, 2, 15)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Screens.idle()
        assertTrue(text(add, R.id.tv_select_time_a).startsWith("2023-03-15"))
        pickPhotos(add, picture("a.png", Color.RED), picture("b.png", Color.BLUE))
        assertEquals("2/9", text(add, R.id.tv_manage_photo))
        type(R.id.et_manage_content, "测量血压并记录")
        click(R.id.tv_manage_save)
        // Saving finishes the form, and its result goes back to the list.
        back(manage, add)
        // the server keeps the record with its uploaded photos; the list shows it first
        val saved = records().first { it["${record}SERVICE_DESCRIPTION"].asString == "测量血压并记录" }
        assertEquals("3", saved["${record}BLOOD_TYPE"].asString)
        assertEquals("2,3", saved["${record}DRUG_ALLERGY"].asString)
        assertEquals("u0012", saved["${record}RESIDENT_GKEY"].asString)
        assertTrue(saved["${record}DIAGNOSIS_TIME1"].asString.startsWith("2023-03-15"))
        // SERVICE_PHOTO is a comma-separated list of server paths; each path is fetched from the
        // backend to show that real bytes were stored.
        val photos = saved["${record}SERVICE_PHOTO"].asString.split(",")
        assertEquals(2, photos.size)
        photos.forEach { assertTrue(it, URL("${backend.url()}/$it").readBytes().isNotEmpty()) }
        assertTrue(Screens.waitFor { rows(manage).itemCount == 3 })
        // Index 2 is read as the first row's description, so the new record must lead the list.
        assertEquals("测量血压并记录", Screens.texts(manage.findViewById(R.id.rvCommon))[2])

        // view it: the form shows what was saved; add a photo and edit the description
        clickRow(manage, R.id.rvCommon, 0)
        // Tapping a row opens the same form class, filled from that record.
        val view = next(manage, ManageAddActivity::class.java)
        assertEquals("赵强", text(view, R.id.tv_manage_name))
        assertEquals("2/9", text(view, R.id.tv_manage_photo))
        // One more photo beside the two kept, so the edit must send three paths.
        pickPhotos(view, picture("c.png", Color.GREEN))
        type(R.id.et_manage_content, "复测血压")
        click(R.id.tv_manage_edit)
        back(manage, view)
        val edited = records().first { it["${record}GKEY"] == saved["${record}GKEY"] }
        assertEquals("复测血压", edited["${record}SERVICE_DESCRIPTION"].asString)
        val all = edited["${record}SERVICE_PHOTO"].asString.split(",")
        assertEquals(3, all.size)
        // Each old path need only end one of the new entries, so kept paths may come back with a
        // prefix.
        assertTrue(photos.all { p -> all.any { it.endsWith(p) } })
        assertTrue(Screens.waitFor { Screens.texts(manage.findViewById(R.id.rvCommon)).contains("复测血压") })

        // delete it
        clickRow(manage, R.id.rvCommon, 0)
        val delete = next(manage, ManageAddActivity::class.java)
        delete.findViewById<View>(R.id.tv_manage_delete).performClick()
        back(manage, delete)
        assertTrue(records().none { it["${record}GKEY"] == saved["${record}GKEY"] })
        // The list falls back to the two seeded records.
        assertTrue(Screens.waitFor { rows(manage).itemCount == 2 })
    }

    /**
     * Depth-first search of the dialog's views for the first DatePicker, or null when there is
     * none.
     */
    private fun findDatePicker(v: View): DatePicker? = when (v) {
        is DatePicker -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findDatePicker(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun registerAResidentWithoutAccount() {
        val shell = doctor()
        val manage = open(shell, R.id.rlBusinessManage, ManageActivity::class.java)
        val add = open(manage, R.id.tv_manage_add, ManageAddActivity::class.java)
        // an ID card nobody has: the popup offers to register the resident
        type(R.id.et_manage_search, "320302198811110044")
        click(R.id.tv_manage_search)
        // A card the backend knows no user for brings the not-found popup, whose confirm opens the
        // registration form.
        assertTrue(Screens.waitFor { Screens.find<TextView>(R.id.tvDetail)?.text == app.getString(R.string.hint_user_nosearch) })
        click(R.id.tvConfirm)
        val user = next(add, UserAddActivity::class.java)
        // Saving checks in turn for a missing name, an invalid ID card and an already-registered
        // phone number; each stops the save with its own toast.
        click(R.id.tv_user_save)
        toast(app.getString(R.string.user_name_hint))
        type(R.id.tv_user_name, "孙丽")
        type(R.id.et_user_idcard, "32030219881111004X")
        click(R.id.tv_user_save)
        toast("身份证无效，不是合法的身份证号码")
        type(R.id.et_user_idcard, "320302198811110044")
        type(R.id.tv_user_phone, "13800000012")
        click(R.id.tv_user_save)
        toast("该手机号已注册")
        type(R.id.tv_user_phone, "13700000021")
        click(R.id.tv_user_save)
        // The saved registration returns to the record form, which then shows the new resident's
        // name.
        back(add, user)
        assertEquals("孙丽", text(add, R.id.tv_manage_name))
        // the new resident is a user of the server now: found by the search
        val again = open(manage, R.id.tv_manage_add, ManageAddActivity::class.java)
        type(R.id.et_manage_search, "320302198811110044")
        click(R.id.tv_manage_search)
        assertTrue(Screens.waitFor { text(again, R.id.tv_manage_name) == "孙丽" })
        assertEquals("女", text(again, R.id.tv_manage_sex))
        assertEquals("13700000021", text(again, R.id.tv_manage_phone))
    }

    /** From the face list: the subject's name and ID card, then the camera's photo, sent for verification. */
    private fun verify(list: FaceListActivity, name: String, idCard: String, photo: ByteArray): Pair<FaceAddActivity, FaceActivity> {
        val input = open(list, R.id.tv_face_add, FaceAddActivity::class.java)
        assertEquals("徐州市中心医院", text(input, R.id.tv_face_org))
        type(R.id.tv_face_name, name)
        type(R.id.tv_face_idcard, idCard)
        val face = open(input, R.id.tv_face_next, FaceActivity::class.java)
        // Permissions and storage are set up before the photo tap, which must start
        // ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // the FileProvider's external root (kept for the whole run) holds every test's files directory
        ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(System.getProperty("java.io.tmpdir")))
        face.findViewById<View>(R.id.imgFace).performClick()
        Screens.idle()
        val camera = shadowOf(face).nextStartedActivity
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // Acts as the camera: the bytes go to tmp.jpg under StorageManager.getPicPath() and the
        // result carries no data, so the screen must read its picture from that file.
        File(StorageManager.getPicPath(), "tmp.jpg").writeBytes(photo)
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, null)
        // tv_face_star sends name, card and photo for verification; both screens are returned so
        // callers can follow either.
        click(R.id.tv_face_star)
        return input to face
    }

    @Test
    fun faceListInputAndMatchingVerification() {
        val shell = doctor()
        val list = open(shell, R.id.rlBusinessFace, FaceListActivity::class.java)
        assertTrue(Screens.waitFor { rows(list).itemCount == 1 })
        // The one seeded verification, shown as three texts: name, ID card and time.
        assertEquals(listOf("李华", "320302197505052345", "2024-05-06 09:20:00"), Screens.texts(list.findViewById(R.id.rvCommon)))
        // input checks, then a photo of the subject as the server keeps it
        val input = open(list, R.id.tv_face_add, FaceAddActivity::class.java)
        // An empty name gives the name hint; a card differing from the valid one only in its last
        // digit gives the invalid-card toast.
        click(R.id.tv_face_next)
        toast(app.getString(R.string.face_name_hint))
        type(R.id.tv_face_name, "王芳")
        type(R.id.tv_face_idcard, "320302195003030027")
        click(R.id.tv_face_next)
        toast("身份证无效，不是合法的身份证号码")
        // Finished and hidden, so the next open starts from the list with an empty form.
        input.finish(); input.window.decorView.visibility = View.GONE
        // the camera's photo is the subject's: a match closes the input, and the list shows the new record first
        val (input2, face) = verify(list, "王芳", "320302195003030026", URL("${backend.url()}/face/u0011.png").readBytes())
        // A match finishes the camera screen and then the input form, and each result is handed
        // back in that order.
        back(input2, face)
        back(list, input2)
        assertTrue(Screens.waitFor { rows(list).itemCount == 2 })
        // Each row shows three texts, so index 5 is the second row's time: the seeded record has
        // moved down.
        assertEquals("2024-05-06 09:20:00", Screens.texts(list.findViewById(R.id.rvCommon))[5])
    }

    @Test
    fun faceMissShowsScoreAndRecordsCorrections() {
        val shell = doctor()
        val list = open(shell, R.id.rlBusinessFace, FaceListActivity::class.java)
        // someone the server does not know
        val black = picture("black.png", Color.BLACK).readBytes()
        verify(list, "孙丽", "320302198811110044", black)
        // For an unknown subject only a toast appears, with no score popup.
        toast("未找到该人员信息")
        // another person's photo: the score popup; "not the person" records a type-1 correction
        val (_, face) = verify(list, "王芳", "320302195003030026", black)
        assertTrue(Screens.waitFor { Screens.find<TextView>(R.id.tv_face_detail)?.text?.contains("相似度") == true })
        click(R.id.tv_face_wrong)
        toast("提交成功")
        // Reporting the wrong person leaves the camera screen open.
        assertTrue(!face.isFinishing)
        // again, and the doctor confirms it is the person: a type-2 correction, and the record counts as a match
        verify(list, "王芳", "320302195003030026", black)
        assertTrue(Screens.waitFor { Screens.find<View>(R.id.tv_face_correct) != null })
        click(R.id.tv_face_correct)
        assertTrue(Screens.waitFor { Screens.find<TextView>(R.id.tvDetail)?.text == app.getString(R.string.face_correct_content) })
        click(R.id.tvConfirm)
        toast("提交成功")
        // Two matched entries: the seeded one and this corrected one, whose CORRECTION_DONE of 2
        // comes first.
        val matched = api("nps-auth/frm/successFace").getAsJsonArray("result").map { it.asJsonObject }
        assertEquals(2, matched.size)
        assertEquals("2", matched[0]["CORRECTION_DONE"].asString)
    }

    @Test
    fun memberTabOpensTheMineScreens() {
        val shell = doctor()
        shell.findViewById<TabLayout>(R.id.bottomTab).getTabAt(3)!!.select()
        Screens.idle()
        assertTrue(Screens.waitFor { Screens.find<TextView>(R.id.tv_member_name)?.text == "李华" })
        click(R.id.tv_member_self)
        val member = next(shell, MemberActivity::class.java)
        assertTrue(Screens.waitFor { text(member, R.id.tv_member_name) == "李华" })
        // Finished and hidden, so the next clicks land on the shell's member tab again.
        member.finish(); member.window.decorView.visibility = View.GONE
        mapOf(
            R.id.tv_member_set to SetActivity::class.java, R.id.iv_member_edit to SetActivity::class.java,
            R.id.tv_member_car to CarActivity::class.java, R.id.tv_member_feedback to FeedBackActivity::class.java
        ).forEach { (id, cls) ->
            click(id)
            // nextStartedActivity consumes the intent, so each check sees only the start its own
            // click made.
            assertEquals(cls.name, shadowOf(shell).nextStartedActivity.component!!.className)
        }
        // The call entry asks for confirmation first; the dial intent starts only after the
        // confirm.
        click(R.id.tv_member_call)
        click(R.id.tvConfirm)
        val dial = shadowOf(shell).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:88888888", dial.dataString)
    }
}
