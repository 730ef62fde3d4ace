/*
 * Shows a list of ScheduleEvent rows in a RecyclerView, with tap, check-in button and swipe
 * actions passed out through optional callbacks. Data arrives through updateEvents and
 * updateCanMove, which the companion's data-binding adapters also call; each one redraws every
 * row. onBindViewHolder sets the row's text, icons, strike-through and progress state, and
 * installs a swipe listener that swaps icons as the swipe moves. Taps and check-in clicks use
 * listener objects made once per holder, and these look up the event at click time.
 */
package taldarel.application.schedule.day

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.taldarel.ptd.R

import taldarel.model.ScheduleEvent
import taldarel.shared.ui.swipeactionview.SwipeActionView
import taldarel.shared.ui.swipeactionview.SwipeDirection
import taldarel.shared.ui.swipeactionview.SwipeGestureListener

class ScheduleDayAdapter(private val context: Context): RecyclerView.Adapter<ScheduleDayAdapter.ViewHolder>() {

    /**
     * Assigning this directly, rather than calling updateEvents, does not redraw the rows.
     */
    var items: List<ScheduleEvent> = emptyList()
    /**
     * Only enables or disables the left (move) swipe, and only takes effect when rows are rebound.
     */
    var canMoveEvents: Boolean = false

    /**
     * Each callback is optional; while it is null, the matching tap, button or swipe does nothing.
     */
    var didSelect: ((ScheduleEvent)->Unit)? = null
    var didToggleCheckin: ((ScheduleEvent)->Unit)? = null
    var didSelectMoveEvent: ((ScheduleEvent)->Unit)? = null

    override fun getItemCount(): Int {
        return this.items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.list_cell_schedule_item, parent, false)
        return ViewHolder(layout)
    }

    /**
     * Holders are recycled, so both branches undo what the other sets; a row first bound complete
     * and then reused for an incomplete event would otherwise keep its strike-through and grey
     * colour.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Update event state
        when (items[position].isComplete) {
            true -> with(holder.title) {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                setTextColor(context.getColor(R.color.colorCoolGrey))
            }
            false -> with(holder.title) {
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                setTextColor(context.getColor(R.color.colorCharcoal))
            }
        }
        holder.title.text = items[position].heading
        holder.date.text = items[position].subheading
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(context, items[position].icon))
        holder.checkinBtn.setImageDrawable(AppCompatResources.getDrawable(context, items[position].checkedInIcon))
        // INVISIBLE rather than GONE keeps the progress bar's space in the layout, so the row does
        // not shift.
        holder.saving.visibility = when (items[position].saving) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }

        // A new listener is made on every bind and replaces the holder's previous one; it captures
        // the bound position rather than reading it when the swipe ends.
        val swipeListener = object: SwipeGestureListener {
            override fun onSwipeChanged(swipeActionView: SwipeActionView, direction: SwipeDirection, progress: Float) {
                // Only the incomplete, past-threshold state applies the accent tint, so it is
                // cleared first on every change to keep it from lingering.
                holder.checkinIcon.clearColorFilter()

                when (direction) {
                    SwipeDirection.Left -> {
                        // Once progress passes SwipeActionView.THRESHOLD, the "on" variant of the
                        // icon is shown; below it, the plain one.
                        when (progress > SwipeActionView.THRESHOLD) {
                            true -> holder.moveIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_move_on_btn))
                            false -> holder.moveIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_move_btn))
                        }
                    }
                    SwipeDirection.Right -> {
                        // Right swipe shows undo icons for a completed event and done icons for an
                        // incomplete one, matching the toggle that didToggleCheckin receives.
                        when (items[position].isComplete) {
                            true -> {
                                when (progress > SwipeActionView.THRESHOLD) {
                                    true -> holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_undo_on_btn))
                                    false -> holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_undo_btn))
                                }
                            }
                            false -> {
                                when (progress > SwipeActionView.THRESHOLD) {
                                    true -> {
                                        holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_done_on_btn))
                                        holder.checkinIcon.setColorFilter(context.getColor(R.color.colorAccent))
                                    }
                                    false -> {
                                        holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_done_btn))
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }

            // Uses the position captured at bind time, unlike the click listeners below.
            override fun onSwipedLeft(swipeActionView: SwipeActionView): Boolean {
                didSelectMoveEvent?.invoke(items[position])
                return true
            }

            override fun onSwipedRight(swipeActionView: SwipeActionView): Boolean {
                didToggleCheckin?.invoke(items[position])
                return true
            }
        }

        holder.swipeView.setSwipeGestureListener(swipeListener)
        holder.swipeView.setDirectionEnabled(SwipeDirection.Left, canMoveEvents)
    }

    private class ViewHolderClickListener(val viewHolder: ViewHolder): View.OnClickListener {
        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is being removed;
            // getOrNull then returns null and the click is dropped.
            val selectedIndex = viewHolder.adapterPosition

            // Map adapter position to event
            val adapter = viewHolder.bindingAdapter as ScheduleDayAdapter
            val didSelect = adapter.didSelect ?: return
            val event = adapter.items.getOrNull(selectedIndex) ?: return
            didSelect(event)
        }
    }

    /**
     * Works like the row click listener, but sends the event to didToggleCheckin.
     */
    private class ViewHolderCheckinListener(val viewHolder: ViewHolder): View.OnClickListener {
        override fun onClick(v: View?) {
            val selectedIndex = viewHolder.adapterPosition

            // Map adapter position to event
            val adapter = viewHolder.bindingAdapter as ScheduleDayAdapter
            val didToggleCheckin = adapter.didToggleCheckin ?: return
            val event = adapter.items.getOrNull(selectedIndex) ?: return
            didToggleCheckin(event)
        }
    }

    inner class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.schedule_item_title)
        var date: TextView = item.findViewById(R.id.schedule_item_date)
        var icon: ImageView = item.findViewById(R.id.type_icon)
        var checkinBtn: ImageButton = item.findViewById(R.id.checkin_btn)
        var saving: ProgressBar = item.findViewById(R.id.progressCheckin)
        var swipeView: SwipeActionView = item.findViewById(R.id.list_cell_schedule_item)
        var moveIcon: ImageView = item.findViewById(R.id.move_icon)
        var checkinIcon: ImageView = item.findViewById(R.id.checkin_icon)

        /**
         * Attached once per holder rather than per bind, because the listeners resolve the event
         * when clicked.
         */
        init {
            itemView.setOnClickListener(ViewHolderClickListener(this))
            checkinBtn.setOnClickListener(ViewHolderCheckinListener(this))
        }
    }

    /**
     * Replaces the whole list and redraws every row; there is no per-item change animation.
     */
    fun updateEvents(items: List<ScheduleEvent>) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * A full redraw is needed because the left-swipe setting is only applied in onBindViewHolder.
     */
    fun updateCanMove(canMove: Boolean) {
        this.canMoveEvents = canMove
        notifyDataSetChanged()
    }

    companion object {
        /**
         * A null list binds as empty; the cast fails if the RecyclerView's adapter is not already
         * a ScheduleDayAdapter.
         */
        @BindingAdapter("android:items")
        @JvmStatic
        fun RecyclerView.bindItems(items: List<ScheduleEvent>?) {
            (adapter as ScheduleDayAdapter).updateEvents(items ?: emptyList())
        }
        /**
         * A null value binds as false, which disables the left (move) swipe.
         */
        @BindingAdapter("android:canmoveday")
        @JvmStatic
        fun RecyclerView.bindCanMove(canMove: Boolean?) {
            (adapter as ScheduleDayAdapter).updateCanMove(canMove ?: false)
        }
    }
}
