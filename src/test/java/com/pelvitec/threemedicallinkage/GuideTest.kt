/*
 * Drives the indoor hospital guide end to end, from the resident's home tab through the location
 * SDK to the map engine's view, with parse-server started once for the whole class. resident()
 * logs in with location permissions and Bluetooth LE in place, and openGuide() taps the guide
 * button and waits for floor 1F, so both must run before anything is scanned. scanUntil() then
 * delivers simulated beacon scans to every scan callback currently registered. It repeats them
 * until the screen's text shows the expected position or route state. The tests cover map caching,
 * position reports to the backend, the no-fix timeout, routing and arrival, and SDK start errors.
 */
package com.pelvitec.threemedicallinkage

import android.Manifest
import android.app.AlertDialog
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alveno.location.xunjimap.XJClient
import com.alveno.location.xunjimap.XJLocationSDK
import com.fenrovia.engine.SAILSMapView
import com.pelvitec.lib.config.MAP_ID_TWO
import com.pelvitec.lib.utils.AccountManager
import com.pelvitec.stub.backend.IndoorCloud
import com.pelvitec.threemedicallinkage.module.home.ui.MainActivity
import com.pelvitec.threemedicallinkage.module.home.ui.XJLocationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The indoor guide (location SDK and engine) from the home tab's guide button, against parse-server and the map cloud stand-in. */
@Config(qualifiers = "h1600dp")
class GuideTest : AppTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startParse() {
            // Runs once before any test in the class and fails the whole class unless the start
            // script exits with status 0.
            assertEquals("stubs/parse/start.sh", 0, ProcessBuilder("bash", File("stubs/parse/start.sh").absolutePath).inheritIO().start().waitFor())
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private fun text(id: Int) = Screens.find<TextView>(id)!!.text.toString()
    /**
     * The engine view is expected to be the first child of the map container, and the cast fails
     * if anything else sits there.
     */
    private fun mapView(guide: XJLocationActivity) = guide.findViewById<FrameLayout>(R.id.map_container).getChildAt(0) as SAILSMapView

    /** The resident's home tab, with the SDK started and the permissions, Bluetooth LE and the App row in place. */
    private fun resident(): MainActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        return login("13800000001", "abc12345", false, MainActivity::class.java).also {
            // Login alone is not enough: this waits up to 20 s until the SDK holds its App row and
            // the account has an ID, because the guide reads both.
            assertTrue("App row", Screens.waitFor(20000) { XJLocationSDK.app != null && AccountManager.getID().isNotEmpty() })
        }
    }

    /** Taps the guide button and waits for the hospital's floor map. */
    private fun openGuide(main: MainActivity): XJLocationActivity {
        Screens.find<View>(R.id.tv_head_guide)!!.performClick()
        Screens.idle()
        return next(main, XJLocationActivity::class.java).also {
            // Loading counts as complete only once the map view browses floor 1F, which means the
            // map has been downloaded or read from the cache and then drawn.
            assertTrue("floor map", Screens.waitFor(20000) { mapView(it).currentBrowseFloorName == "1F" })
        }
    }

    /** Feeds BLE scans (beacon number to rssi) of the sample building until [done]. */
    private fun scanUntil(vararg beacons: Pair<Int, Int>, done: () -> Boolean): Boolean {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // ScanRecord has no public constructor, so its hidden parseFromBytes is called by
        // reflection to get one record that every result reuses.
        val parse = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).apply { isAccessible = true }
        val record = parse.invoke(null, ByteArray(62)) as ScanRecord
        return Screens.waitFor(30000) {
            // The callbacks are read again on every poll so that scanners registered after
            // scanning started also get results; toList takes a snapshot, so a callback that
            // registers or unregisters during delivery does not disturb the loop.
            val callbacks = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.toList()
            for ((n, rssi) in beacons) {
                // The beacon number becomes the last address byte, so beacon 3 is
                // C0:00:00:00:00:03, and the address and rssi are the only things that differ
                // between beacons.
                val result = ScanResult(adapter.getRemoteDevice("C0:00:00:00:00:%02X".format(n)), record, rssi, 0)
                callbacks.forEach { it.onScanResult(1, result) }
            }
            // Each round of results gets 150 ms to be processed before done() is checked, and
            // rounds repeat for up to 30 s.
            Thread.sleep(150)
            done()
        }
    }

    /**
     * In each set the first beacon is heard far more strongly than the other two, for example
     * beacon 1 at -50 dBm against beacon 3 at -108 dBm.
     */
    private val atEntrance = arrayOf(1 to -50, 2 to -75, 3 to -108)
    private val atClinicA = arrayOf(4 to -52, 5 to -76, 6 to -106)

    @Test
    fun openGuideDownloadsTheMapCachesItAndShowsTheFloor() {
        val main = resident()
        openGuide(main).finish()
        val zip = File(app.cacheDir, "sample.zip")
        assertTrue(zip.exists() && File(app.filesDir, "SAILSMap/sample/1F/index.xml").exists())
        // a second start shows the cached map without downloading it again
        zip.delete()
        openGuide(main)
        // The condition is never true, so this always idles a full second and gives an unwanted
        // download time to show up.
        Screens.waitFor(1000) { false }
        assertFalse(zip.exists())
    }

    @Test
    fun locateMeShowsFloorPositionAndRegionsAndReportsThem() {
        openGuide(resident())
        assertTrue(scanUntil(*atEntrance) { text(R.id.tv_guide_location).contains("Entrance") })
        // The full text must be the building name, floor 1F, coordinates with integer parts 25 and
        // 121, and the region name.
        assertTrue(text(R.id.tv_guide_location), text(R.id.tv_guide_location).matches(Regex("Sample Clinic 1F层 \\(25\\.\\d+, 121\\.\\d+\\) Entrance")))
        assertTrue(Screens.waitFor { IndoorCloud.positions(backend).isNotEmpty() })
        val sent = IndoorCloud.positions(backend).last()
        assertEquals(listOf("hospital1", AccountManager.getID(), "1F", "[\"Entrance\"]"),
            listOf("projectId", "userId", "floor", "regions").map { if (it == "regions") sent[it].toString() else sent[it].asString })
    }

    @Test
    fun locateMeWithoutBeaconsReportsNoFixAfterTheTimeout() {
        openGuide(resident())
        // No scans are fed here, so the assertion holds only if the guide gives up within these 11
        // seconds of idle time.
        Screens.idleFor(11000)
        assertEquals("未能定位，请在院内靠近信标", text(R.id.tv_guide_location))
    }

    @Test
    fun navigateToAPlaceShowsTheRouteDistanceTurnsAndArrival() {
        val guide = openGuide(resident())
        assertTrue(scanUntil(*atEntrance) { text(R.id.tv_guide_location).contains("Entrance") })
        Screens.find<View>(R.id.tv_guide_navigate)!!.performClick()
        val places = ShadowDialog.getLatestDialog() as AlertDialog
        val items = (0 until places.listView.adapter.count).map { places.listView.adapter.getItem(it).toString() }
        // The place is picked by its label, not by a fixed position, so the order of the dialog's
        // list does not matter.
        shadowOf(places).clickOnItem(items.indexOf("Clinic A"))
        assertTrue(Screens.waitFor { text(R.id.tv_guide_route).let { it.startsWith("剩余") && it.endsWith("到达终点") } })
        val route = text(R.id.tv_guide_route)
        // The route text must be a remaining distance and time on the first line, then steps that
        // include going up to floor 2 and end with reaching the destination.
        assertTrue(route, route.matches(Regex("剩余\\d+米，约\\d+分钟\n(.+ → )?上楼至2层 → (.+ → )?到达终点")))
        assertTrue(mapView(guide).routingManager.currentFloorRoutingPathNodes.size >= 2)
        // Scanning the Clinic A beacons moves the position, and the route text must then switch to
        // the arrival message; a failure message carries both the route text and the location
        // text.
        val arrived = scanUntil(*atClinicA) { text(R.id.tv_guide_route) == "已到达Clinic A" }
        assertTrue(text(R.id.tv_guide_route) + "|" + text(R.id.tv_guide_location), arrived)
    }

    @Test
    fun aMapIdTheAppDoesNotHoldAndAFailedDownloadAreReported() {
        assertTrue(Screens.waitFor(20000) { XJLocationSDK.app != null })
        // An ID that the App row does not hold has to produce the no-permission toast, while
        // MAP_ID_TWO gets past that check and has to produce the map-initialisation-failure toast.
        XJClient(app, "OTHER_MAP_ID").start()
        assertTrue(Screens.waitFor { Screens.lastToast() == "没有查看该地图的权限" })
        XJClient(app, MAP_ID_TWO).start()
        assertTrue(Screens.waitFor { Screens.lastToast() == "室内地图初始化失败" })
    }
}
