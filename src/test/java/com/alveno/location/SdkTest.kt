package com.alveno.location

import com.alveno.location.xunjimap.XJLocationSDK
import com.pelvitec.threemedicallinkage.AppTest
import com.pelvitec.threemedicallinkage.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The location SDK against its servers: parse-server (stubs/parse) behind the backend stand-in. */
class SdkTest : AppTest() {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startParse() {
            // Runs once for the class, before any test. inheritIO sends the script's output to the
            // test log, and a non-zero exit fails the class.
            val run = ProcessBuilder("bash", File("stubs/parse/start.sh").absolutePath).inheritIO().start()
            assertEquals("stubs/parse/start.sh", 0, run.waitFor())
        }
    }

    /** The SDK's answers to App lookups in this test: "App loaded: <name>" or "App <key> not loaded: <why>". */
    private fun lookups() = ShadowLog.getLogsForTag("XJLocationSDK").map { it.msg }.filter { it.startsWith("App ") }

    @Test
    fun startUpLoadsTheAppRow() {
        // CustomApplication ran XJLocationSDK.init before the test; its lookup is retried until the servers answer
        assertTrue(Screens.waitFor { lookups().isNotEmpty() })
        assertEquals(listOf("App loaded: 三医联动"), lookups())
        assertEquals("com.pelvitec.threemedicallinkage", XJLocationSDK.app!!.packageName)
    }

    @Test
    fun startUpWithAnUnknownAppKeyLoadsNoApp() {
        // Waits for the start-up lookup first, so its line stays at index 0 and the new key's line
        // is at index 1.
        Screens.waitFor { lookups().isNotEmpty() }
        // Cleared so the assertNull below shows that the unknown key left it unset, not that
        // nothing ran.
        XJLocationSDK.app = null
        XJLocationSDK.init(XJLocationSDK.Configuration.Builder(RuntimeEnvironment.getApplication()).appKey("NO_SUCH_APP_KEY").debug(true).build())
        assertTrue(Screens.waitFor { lookups().size > 1 })
        assertEquals("App NO_SUCH_APP_KEY not loaded: no results found for query", lookups()[1])
        assertNull(XJLocationSDK.app)
    }
}
