/*
 * These are the two sides a SwipeActionView row can be dragged to.
 */
package taldarel.shared.ui.swipeactionview

enum class SwipeDirection { Left, Right }
