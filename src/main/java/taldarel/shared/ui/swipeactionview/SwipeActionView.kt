/*
 * Handles sideways swipes on a row. It takes over a gesture only once it moves sideways past the
 * touch slop. It slides the last child with the finger and reports progress as a share of the
 * width. On a release past THRESHOLD it calls the listener for that side and then snaps the
 * content back. The touch fields hold the state of one gesture: startGesture records the down
 * point, and reset clears the rest and returns the content to translation zero at the end of each
 * gesture.
 */
package taldarel.shared.ui.swipeactionview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

// The last child is the sliding row content; earlier children form the background it uncovers.
class SwipeActionView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Both sides start enabled, and a disabled side leaves the content unmoved and sends no
     * callbacks.
     */
    private val enabledDirections = mutableSetOf(SwipeDirection.Left, SwipeDirection.Right)
    private var listener: SwipeGestureListener? = null
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var direction: SwipeDirection? = null
    /**
     * The share of the width swiped so far, from 0 to 1, which release compares with THRESHOLD.
     */
    private var progress = 0f

    fun setSwipeGestureListener(listener: SwipeGestureListener) {
        this.listener = listener
    }

    fun setDirectionEnabled(direction: SwipeDirection, enabled: Boolean) {
        if (enabled) enabledDirections.add(direction) else enabledDirections.remove(direction)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging) checkDragStart(ev)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (!dragging) reset()
        }
        // Once this returns true, the children get a cancel and the rest of the gesture goes to
        // onTouchEvent.
        return dragging
    }

    // Reached for DOWN only when no child consumed it; claiming it lets the following events arrive here.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) checkDragStart(event)
                if (dragging) drag(event.x - downX)
            }
            // A lift with no drag is passed on as a click on this view.
            MotionEvent.ACTION_UP -> if (dragging) release(true) else performClick()
            MotionEvent.ACTION_CANCEL -> release(false)
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun content(): View? = if (childCount > 0) getChildAt(childCount - 1) else null

    private fun startGesture(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        reset()
    }

    private fun checkDragStart(ev: MotionEvent) {
        val dx = abs(ev.x - downX)
        // A drag starts only when the sideways move is past the slop and larger than the vertical
        // one, so vertical scrolls stay with the parent. For example, dx 30 and dy 10 with a slop
        // of 24 start a drag.
        if (dx > touchSlop && dx > abs(ev.y - downY)) {
            dragging = true
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun drag(dx: Float) {
        val dir = if (dx < 0) SwipeDirection.Left else SwipeDirection.Right
        // Moving back past the start point, or onto a disabled side, puts the content back at zero
        // and clears direction, so a release there calls nothing.
        if (dx == 0f || dir !in enabledDirections) {
            content()?.translationX = 0f
            direction = null
            progress = 0f
            return
        }
        content()?.translationX = dx
        direction = dir
        // For example, dx -300 on a 1000 px row gives Left with progress 0.3, which is below 0.35,
        // so releasing there calls no side callback.
        progress = if (width > 0) (abs(dx) / width).coerceIn(0f, 1f) else 0f
        listener?.onSwipeChanged(this, dir, progress)
    }

    private fun release(commit: Boolean) {
        // A cancel passes false, so only a real lift can fire a side callback.
        if (commit && progress > THRESHOLD) {
            when (direction) {
                SwipeDirection.Left -> listener?.onSwipedLeft(this)
                SwipeDirection.Right -> listener?.onSwipedRight(this)
                null -> Unit
            }
        }
        reset()
    }

    private fun reset() {
        dragging = false
        direction = null
        progress = 0f
        content()?.translationX = 0f
    }

    companion object {
        // Past this share of the row width a release calls the side's callback
        const val THRESHOLD = 0.35f
    }
}
