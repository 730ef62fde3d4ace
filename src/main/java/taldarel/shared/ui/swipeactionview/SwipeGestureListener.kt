/*
 * SwipeActionView calls these while dragging and on a release past THRESHOLD, and it ignores the
 * returned Booleans.
 */
package taldarel.shared.ui.swipeactionview

interface SwipeGestureListener {
    fun onSwipeChanged(swipeActionView: SwipeActionView, direction: SwipeDirection, progress: Float)
    fun onSwipedLeft(swipeActionView: SwipeActionView): Boolean
    fun onSwipedRight(swipeActionView: SwipeActionView): Boolean
}
