/*
 * Tests the news, access and medical tabs: notices by category with read marks kept per user, the
 * QR access pass and its refresh, and article categories with paging. Rows arrive after requests,
 * so list looks in the topmost showing window for an rvCommon list whose adapter holds the
 * expected count and keeps retrying until it does. qr decodes the access image's bitmap with ZXing
 * and returns null until a code can be read, so tests can poll it. Backend tables are read through
 * backend.rows to check what the server stored.
 */
package com.pelvitec.threemedicallinkage

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.threemedicallinkage.module.business.ui.BusinessActivity
import com.pelvitec.threemedicallinkage.module.home.ui.DailyDetailActivity
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.news.ui.NotificationActivity
import com.pelvitec.threemedicallinkage.module.news.ui.NotificationDtActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64

/** News, access and medical-policy jobs, from the shells' tabs against the backend stand-in. */
class NewsTest : AppTest() {

    private fun string(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

    /**
     * Logs in the resident account, which opens MainActivity.
     */
    private fun resident() = login("13800000001", "abc12345", false, MainActivity::class.java)

    private fun tab(index: Int) {
        Screens.find<TabLayout>(R.id.bottomTab)!!.getTabAt(index)!!.view.performClick()
        Screens.idle()
    }

    /** A list of the topmost screen that has lists, once it holds [count] rows. */
    private fun list(count: Int): RecyclerView {
        // Collects rvCommon lists that are shown, skipping hidden subtrees entirely.
        fun lists(v: View): List<RecyclerView> = if (!v.isShown) emptyList() else if (v.id == R.id.rvCommon) listOf(v as RecyclerView)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()
        var found: RecyclerView? = null
        assertTrue("list of $count", Screens.waitFor {
            // Windows are scanned topmost first; the first window with any shown list wins, and
            // within it the list whose adapter holds exactly count items.
            found = Screens.roots().reversed().map { lists(it) }.firstOrNull { it.isNotEmpty() }?.firstOrNull { it.adapter?.itemCount == count }
            found != null
        })
        return found!!
    }

    private fun clickRow(rv: RecyclerView, position: Int) {
        // The holder exists only once the row is laid out, so this waits before tapping.
        Screens.waitFor { rv.findViewHolderForAdapterPosition(position) != null }
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        Screens.idle()
    }

    /**
     * Throws if the row is not laid out at the moment.
     */
    private fun row(rv: RecyclerView, position: Int) = rv.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The rows of a stand-in table (what the server stored). */
    private fun stored(table: String): List<JsonObject> = backend.rows(table)

    /** Opens the first category of the news tab and returns the notices screen. */
    private fun notices(shell: Activity, tabIndex: Int): NotificationActivity {
        // The news tab sits at index 3 in the resident shell and at index 2 in the business shell.
        tab(tabIndex)
        // The category list has two rows, which show the category names and the sender.
        val types = list(2)
        assertTrue(Screens.texts(types).containsAll(listOf("系统通知", "健康提醒", "系统管理员")))
        clickRow(types, 0)
        return next(shell, NotificationActivity::class.java)
    }

    @Test
    fun noticesByCategoryAndReadMarkPerUser() {
        val main = resident()
        val notices = notices(main, 3)
        var rows = list(2)
        assertTrue(Screens.texts(notices.findViewById(R.id.titleBar)).contains("系统通知"))
        assertEquals(listOf("医保个人账户年度划拨已到账", "系统将于周六凌晨维护两小时"),
            (0..1).map { text(row(rows, it), R.id.tvNotificationContent) })
        // A shown red dot marks a notice this user has not read.
        assertTrue((0..1).all { row(rows, it).findViewById<View>(R.id.view_notif_red).visibility == View.VISIBLE })
        clickRow(rows, 1)
        val detail = next(notices, NotificationDtActivity::class.java)
        // The detail sets RESULT_OK after opening the notice, which is when the read mark is
        // recorded.
        assertTrue(Screens.waitFor { shadowOf(detail).resultCode == Activity.RESULT_OK })
        assertTrue(Screens.texts(detail.window.decorView).containsAll(listOf("系统通知", "2024-03-02 10:00:00", "系统将于周六凌晨维护两小时")))
        // Exactly one read row exists, for this user and the opened notice.
        assertEquals(listOf("13800000001" to "n002"), stored("noticeReads").map { it["USER_ID"].asString to it["NOTICE_GKEY"].asString })
        // back on the list, it reloads and shows the notice read
        detail.finish()
        // Delivers the detail's result to the list by hand, which makes it reload.
        shadowOf(notices).receiveResult(shadowOf(notices).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // After the reload only the opened notice loses its dot.
        assertTrue(Screens.waitFor { row(list(2), 1).findViewById<View>(R.id.view_notif_red).visibility == View.GONE })
        assertEquals(View.VISIBLE, row(list(2), 0).findViewById<View>(R.id.view_notif_red).visibility)
        // another user (a doctor, from the business shell's information tab) has not read it
        AccountManager.clearUserInfo()
        val business = login("13900000002", "doc12345", true, BusinessActivity::class.java)
        notices(business, 2)
        rows = list(2)
        // The doctor sees both notices unread, so read marks are kept per user.
        assertTrue((0..1).all { row(rows, it).findViewById<View>(R.id.view_notif_red).visibility == View.VISIBLE })
    }

    private fun qr(): String? {
        // Returns null until the image holds a bitmap.
        val bitmap = (Screens.find<ImageView>(R.id.img_access_qr)?.drawable as? BitmapDrawable)?.bitmap ?: return null
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The source reads the bitmap's ARGB pixels as luminance.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // PURE_BARCODE fits an image that holds only the code; runCatching turns a failed decode
        // into null.
        return runCatching { QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text }.getOrNull()
    }

    private fun openAccess(): String {
        resident()
        // The access tab needs an authenticated account, which is known only after login finishes.
        assertTrue(Screens.waitFor { AccountManager.authenticated })
        tab(2)
        assertTrue(Screens.waitFor { qr() != null })
        return qr()!!
    }

    @Test
    fun accessPassIsTheServersSignedPassForTheUserAndRefreshes() {
        val first = openAccess()
        // The server stored one pass for this user, and it equals the text in the QR code.
        assertEquals(listOf("13800000001" to first), stored("passes").map { it["USER_ID"].asString to it["PASS"].asString })
        // The part before the first dot is base64url text whose fields are separated by '|'.
        val payload = String(Base64.getUrlDecoder().decode(first.substringBefore('.'))).split('|')
        // The first four fields are the ID number, the name, an empty field and the user key.
        assertEquals(listOf("320302198001011234", "张明", "", "u0001"), payload.take(4))
        Screens.find<View>(R.id.tv_access_fresh)!!.performClick()
        // The refresh toast shows at once, before the new pass arrives.
        assertEquals(string(R.string.access_fresh), Screens.lastToast())
        // The refreshed pass is stored as a second row, and the QR image changes to it.
        assertTrue(Screens.waitFor { stored("passes").size == 2 && qr() == stored("passes")[1]["PASS"].asString })
        assertNotEquals(first, qr())
    }

    @Test
    fun accessRefreshFailureShowsTheMessageAndKeepsThePass() {
        val pass = openAccess()
        // Stopping the backend makes the refresh request fail.
        backend.stop()
        Screens.find<View>(R.id.tv_access_fresh)!!.performClick()
        assertTrue(Screens.waitFor { Screens.lastToast() == string(R.string.connect_error) })
        // On failure the shown pass stays the same.
        assertEquals(pass, qr())
    }

    @Test
    fun medicalCategoriesArticlesPagingAndDetail() {
        val main = resident()
        tab(1)
        // The three category tabs appear only after the categories load.
        assertTrue(Screens.waitFor { Screens.find<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        val tabs = Screens.find<TabLayout>(R.id.tabLayout)!!
        assertEquals(listOf("政策解读", "办事指南", "常见问题"), (0..2).map { tabs.getTabAt(it)!!.text.toString() })
        // The first page holds 15 articles, newest issue first.
        var rows = list(15)
        assertEquals(listOf("医保政策解读第16期", "2024-03-16 09:00:00", "政策解读"),
            listOf(R.id.tv_medical_title, R.id.tv_medical_time, R.id.tv_medical_type).map { text(row(rows, 0), it) })
        val more = Screens.find<SmartRefreshLayout>(R.id.smRefreshLayout)!!
        // Loading more adds one row, bringing the list to 16.
        assertTrue(more.autoLoadMore())
        rows = list(16)
        // Waits for the load to settle, since a refresh started during a load may not run.
        assertTrue(Screens.waitFor { more.state == RefreshState.None })
        assertTrue(more.autoRefresh())
        // Refreshing drops back to the first page of 15.
        rows = list(15)
        tabs.getTabAt(1)!!.view.performClick()
        assertTrue(Screens.waitFor { Screens.texts().contains("异地就医备案办理指南") })
        // The second category holds a single article.
        rows = list(1)
        clickRow(rows, 0)
        val detail = next(main, DailyDetailActivity::class.java)
        // The detail's title bar shows the article title.
        assertTrue(Screens.texts(detail.findViewById(R.id.titleBar)).contains("异地就医备案办理指南"))
    }
}
