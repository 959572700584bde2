package com.pelvitec.threemedicallinkage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Test helpers: the windows on screen (activities, popups, dialogs), their visible texts and a picture of them. */
object Screens {

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper with its clock moving on by [ms]. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits, running the main looper, until [done] holds (background requests to the stand-in servers answer meanwhile). */
    fun waitFor(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // Wall-clock limit: the looper's clock is simulated, while background requests run on real
        // threads.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock on so delayed posts run; the sleep below gives the real
            // threads time to answer.
            idleFor(20)
            if (done()) return true
            Thread.sleep(20)
        }
        // One last run and check after the timeout, so a result that landed during the final sleep
        // still counts.
        idle()
        return done()
    }

    /** The text of the last toast shown, or null. */
    fun lastToast(): String? {
        idle()
        val toast = ShadowToast.getLatestToast() ?: return null
        // Falls back to the first text of a custom toast view, walked detached because that view
        // is not shown.
        return ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() }
            ?: toast.view?.let { v -> texts(v, true).firstOrNull() }
    }

    /** Root views of every window that is showing, bottom first. */
    fun roots(): List<View> {
        val wm = WindowManagerGlobal.getInstance()
        // Drops windows that are added but not shown.
        return wm.viewRootNames.mapNotNull { wm.getRootView(it) }.filter { it.isShown }
    }

    /** The showing view with [id] in the topmost window that has one (walked by hand: popups' decor views hide theirs). */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T? {
        fun walk(v: View): View? {
            if (!v.isShown) return null
            if (v.id == id) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        // Topmost window first, depth-first within it; the cast is unchecked, so a wrong [T] fails
        // at the caller.
        return roots().reversed().asSequence().mapNotNull { walk(it) }.firstOrNull() as T?
    }

    /**
     * [detached] ignores visibility, for views not in a window; blank texts are skipped, and with
     * no [root] every showing window is read bottom first.
     */
    fun texts(root: View? = null, detached: Boolean = false): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (!detached && !v.isShown) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        if (root != null) walk(root) else roots().forEach { walk(it) }
        return out
    }

    /** Draws every showing window of [activity]'s screen, in order, into one PNG. */
    fun png(activity: Activity, file: File) {
        val decor = activity.window.decorView
        // At least 1×1, since a zero-size bitmap cannot be created before layout.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        for (root in roots()) {
            val at = IntArray(2)
            // Each window is drawn at its screen offset, bottom first, so popups and dialogs land
            // over the activity.
            root.getLocationOnScreen(at)
            canvas.save()
            canvas.translate(at[0].toFloat(), at[1].toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
