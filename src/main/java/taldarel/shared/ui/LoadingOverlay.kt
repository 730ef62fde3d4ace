/*
 * A frame layout that shows a spinning progress bar over a tinted background and takes the touches
 * meant for the views it covers.
 */
package taldarel.shared.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar

class LoadingOverlay(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    init {
        setBackgroundColor(0x99FFFFFF.toInt())
        // Swallows taps on whatever lies underneath while shown.
        isClickable = true
        // The spinner keeps its own size, and CENTER gravity keeps it in the middle whatever size
        // the overlay gets.
        addView(ProgressBar(context), FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))
    }
}
