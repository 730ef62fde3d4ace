/*
 * Binds a list of ScheduleEvent items into swipeable RecyclerView rows. Data binding passes the
 * list and the move flag through the two binding adapters to updateEvents and updateCanMove, and
 * each of those redraws every row. Each bound row greys out and strikes through complete events
 * and swaps its swipe icons as the drag crosses SwipeActionView.THRESHOLD. Taps, check-in button
 * presses and finished swipes are reported through the didSelect, didToggleCheckin and
 * didSelectMoveEvent callbacks, and left swipes are enabled only while canMoveEvents is true.
 */
package taldarel.application.dashboard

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

class DashboardAdapter(private val context: Context) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {
    /**
     * Rows index straight into this list, so it must match what the RecyclerView was last notified
     * of.
     */
    var scheduleItems: List<ScheduleEvent> = listOf()
    /**
     * Each callback receives the event of the row acted on; a null callback means the gesture only
     * has its visual effect.
     */
    var didSelect : ((ScheduleEvent) ->Unit)? = null
    var didToggleCheckin : ((ScheduleEvent) ->Unit)? = null
    var didSelectMoveEvent : ((ScheduleEvent) ->Unit)? = null
    /**
     * Applied to each row at bind time, so change it through updateCanMove, which rebinds every
     * row.
     */
    var canMoveEvents = false

    override fun getItemCount(): Int = this.scheduleItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_cell_schedule_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Both branches set the flags and colour because rows are recycled; without the else branch, a
     * reused row could keep a complete event's strike-through.
     */
    override fun onBindViewHolder(holder: DashboardAdapter.ViewHolder, position: Int) {
        // Strike through and grey out completed events
        if (scheduleItems[position].isComplete) {
            holder.title.apply {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                setTextColor(context.getColor(R.color.colorCoolGrey))
            }
        } else {
            holder.title.apply {
                // Masking with the inverse clears only the strike-through bit and keeps any other
                // paint flags.
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                setTextColor(context.getColor(R.color.colorCharcoal))
            }
        }
        // Set the content
        holder.title.text = scheduleItems[position].heading
        holder.date.text = scheduleItems[position].subheading
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(context, scheduleItems[position].icon))
        holder.checkinBtn.setImageDrawable(AppCompatResources.getDrawable(context, scheduleItems[position].checkedInIcon))

        // A new listener is made on every bind and captures position, so its callbacks use the
        // row's position at bind time rather than adapterPosition.
        val gestureListener = object: SwipeGestureListener {
            override fun onSwipeChanged(swipeActionView: SwipeActionView, direction: SwipeDirection, progress: Float) {
                // Clear any tint then pick the icons for the swipe direction and progress
                holder.checkinIcon.clearColorFilter()
                when(direction) {
                    SwipeDirection.Left -> {
                        // Above THRESHOLD the highlighted move icon shows, otherwise the plain
                        // one, so the icon flips as the drag crosses that point.
                        if(progress>SwipeActionView.THRESHOLD)
                            holder.moveIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_move_on_btn))
                        else
                            holder.moveIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_move_btn))
                    }
                    SwipeDirection.Right -> {
                        // Complete events show undo icons and others show done icons; only the
                        // highlighted done icon gets the accent tint, which the clearColorFilter
                        // call removes on the next change.
                        if(scheduleItems[position].isComplete) {
                            if (progress>SwipeActionView.THRESHOLD)
                                holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_undo_on_btn))
                            else
                                holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_undo_btn))
                        } else {
                            if(progress>SwipeActionView.THRESHOLD) {
                                holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_done_on_btn))
                                holder.checkinIcon.setColorFilter(context.getColor(R.color.colorAccent))
                            } else
                                holder.checkinIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.event_done_btn))
                        }
                    }
                    else -> {}
                }
            }

            override fun onSwipedLeft(swipeActionView: SwipeActionView): Boolean {
                didSelectMoveEvent?.invoke(scheduleItems[position])
                return true
            }
            override fun onSwipedRight(swipeActionView: SwipeActionView): Boolean {
                // A right swipe and the check-in button both go to didToggleCheckin, so they
                // toggle the same way.
                didToggleCheckin?.invoke(scheduleItems[position])
                return true
            }
        }
        holder.swipeView.setSwipeGestureListener(gestureListener)
        // Left swipes follow canMoveEvents on every bind, so a new value reaches each row as it is
        // rebound.
        holder.swipeView.setDirectionEnabled(SwipeDirection.Left, canMoveEvents)

    }

    /**
     * Inner so the click handlers can reach the adapter's list and callbacks.
     */
    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.schedule_item_title)
        var date: TextView = item.findViewById(R.id.schedule_item_date)
        var icon: ImageView = item.findViewById(R.id.type_icon)
        var checkinBtn: ImageButton = item.findViewById(R.id.checkin_btn)
        var saving: ProgressBar = item.findViewById(R.id.progressCheckin)
        var swipeView: SwipeActionView = item.findViewById(R.id.list_cell_schedule_item)
        var moveIcon: ImageView = item.findViewById(R.id.move_icon)
        var checkinIcon: ImageView = item.findViewById(R.id.checkin_icon)

        init {
            itemView.setOnClickListener {
                // adapterPosition is negative when the row has no current position, for example
                // during removal, so the check keeps -1 from indexing the list.
                if (adapterPosition >= 0) {
                    didSelect?.invoke(scheduleItems[adapterPosition])
                }
            }
            checkinBtn.setOnClickListener {
                if (adapterPosition >= 0) {
                    didToggleCheckin?.invoke(scheduleItems[adapterPosition])
                }
            }
        }
    }

    fun updateEvents(items: List<ScheduleEvent>) {
        this.scheduleItems = items
        // This rebinds every row; no per-item change is worked out.
        notifyDataSetChanged()
    }

    fun updateCanMove(canMove: Boolean) {
        this.canMoveEvents = canMove
        notifyDataSetChanged()
    }

    companion object {

        @BindingAdapter("android:events")
        @JvmStatic
        fun RecyclerView.bindItems(events: List<ScheduleEvent>?) {
            // The cast throws if the adapter is null or of another type, so the adapter must be
            // set before binding runs.
            val adapter = this.adapter as DashboardAdapter
            // A null list from binding becomes an empty list, which gives zero rows.
            adapter.updateEvents(events ?: listOf())
        }

        @BindingAdapter("android:canmove")
        @JvmStatic
        fun RecyclerView.bindCanMove(canMove: Boolean?) {
            val adapter = this.adapter as DashboardAdapter
            // A null value is treated as false, which turns off left swipes on every row.
            adapter.updateCanMove(canMove ?: false)
        }
    }
}
