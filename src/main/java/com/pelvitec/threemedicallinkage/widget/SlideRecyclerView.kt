/*
 * RecyclerView whose rows slide left to show their last child as a menu. onInterceptTouchEvent
 * picks the touched row on ACTION_DOWN and takes over the gesture once it turns horizontal.
 * onTouchEvent then scrolls that row with the finger and, on release, starts a Scroller animation
 * toward fully open or closed, which computeScroll applies frame by frame. The released row is
 * kept as lastItem, so a touch on another row, or outside any row, closes it.
 */
package com.pelvitec.threemedicallinkage.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 侧滑菜单 RecyclerView：条目向左滑动露出其最后一个子 View（菜单），再次点击/滑动其它条目时收起
 */
class SlideRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    /**
     * How far a finger must move before the gesture counts as a slide.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null
    /**
     * The row under the current gesture, and the one computeScroll animates.
     */
    private var flingItem: ViewGroup? = null
    /**
     * The row released most recently; closeMenu resets this one.
     */
    private var lastItem: ViewGroup? = null
    /**
     * Width of flingItem's last child, which is the furthest the row can scroll; 0 when no row
     * qualifies.
     */
    private var menuWidth = 0
    private var firstX = 0f
    private var firstY = 0f
    private var lastX = 0f
    private var isSliding = false
    private val touchFrame = Rect()

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        obtainVelocity(e)
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch stops a running open or close animation where it is.
                if (!scroller.isFinished) scroller.abortAnimation()
                firstX = x; firstY = y; lastX = x
                val item = findItem(x.toInt(), y.toInt())
                // A row needs at least two children so its last one can act as the menu; any other
                // touch closes the open menu.
                if (item != null && item.childCount > 1) {
                    // An open menu on a different row snaps shut at once.
                    if (lastItem != null && lastItem != item && lastItem!!.scrollX != 0) {
                        lastItem!!.scrollTo(0, 0)
                    }
                    flingItem = item
                    menuWidth = item.getChildAt(item.childCount - 1).width
                } else {
                    closeMenu()
                    flingItem = null
                    menuWidth = 0
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(x - firstX)
                val dy = abs(y - firstY)
                // The gesture is taken over only once horizontal movement passes touchSlop and is
                // larger than the vertical movement, so the list still scrolls vertically.
                if (flingItem != null && menuWidth > 0 && dx > touchSlop && dx > dy) {
                    isSliding = true
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> releaseVelocity()
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val item = flingItem
        // Only a slide taken over in onInterceptTouchEvent is handled here; other events close the
        // open menu and go on to RecyclerView.
        if (isSliding && item != null && menuWidth > 0) {
            obtainVelocity(e)
            when (e.action) {
                MotionEvent.ACTION_MOVE -> {
                    // Moving the finger left gives a positive dx, which scrolls the row open,
                    // clamped to 0..menuWidth. With menuWidth 180, scrollX 170 and dx 30, the row
                    // stops at 180.
                    val dx = (lastX - e.x).toInt()
                    item.scrollTo((item.scrollX + dx).coerceIn(0, menuWidth), 0)
                    lastX = e.x
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    velocityTracker?.computeCurrentVelocity(1000)
                    val vx = velocityTracker?.xVelocity ?: 0f
                    // Velocity is in pixels per second. A fling faster than 600 decides by its
                    // direction; otherwise the row opens when at least half the menu shows. For
                    // example, scrollX 100 with menuWidth 180 opens, since 100 >= 90.
                    val open = when {
                        vx < -600 -> true
                        vx > 600 -> false
                        else -> item.scrollX >= menuWidth / 2
                    }
                    val target = if (open) menuWidth else 0
                    // A 250 ms animation from the current offset to the target, which
                    // computeScroll carries out.
                    scroller.startScroll(item.scrollX, 0, target - item.scrollX, 0, 250)
                    // Remembered so that closeMenu and the next ACTION_DOWN can shut it.
                    lastItem = item
                    isSliding = false
                    releaseVelocity()
                    invalidate()
                }
            }
            return true
        }
        closeMenu()
        return super.onTouchEvent(e)
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            flingItem?.scrollTo(scroller.currX, 0)
            invalidate()
        }
    }

    /** 收起已展开的菜单 */
    fun closeMenu() {
        if (lastItem != null && lastItem!!.scrollX != 0) {
            lastItem!!.scrollTo(0, 0)
        }
    }

    private fun findItem(x: Int, y: Int): ViewGroup? {
        // Walks the children from last to first, so the topmost drawn row wins; a hit on a child
        // that is not a ViewGroup gives null.
        for (i in childCount - 1 downTo 0) {
            val child: View = getChildAt(i)
            if (child.visibility == View.VISIBLE) {
                child.getHitRect(touchFrame)
                if (touchFrame.contains(x, y)) return child as? ViewGroup
            }
        }
        return null
    }

    private fun obtainVelocity(e: MotionEvent) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain()
        velocityTracker?.addMovement(e)
    }

    private fun releaseVelocity() {
        // Runs on up and cancel; the next event obtains a fresh tracker.
        velocityTracker?.clear()
        velocityTracker?.recycle()
        velocityTracker = null
    }
}
