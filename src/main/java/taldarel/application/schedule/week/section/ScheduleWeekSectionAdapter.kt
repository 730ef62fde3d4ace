/*
 * Shows schedule events as swipeable list rows and reports user actions back through three
 * optional callbacks. Data enters through update, which swaps the list and the move flag and
 * rebinds every visible row. onBindViewHolder styles each row and installs a fresh swipe listener,
 * while the ViewHolder attaches tap and check-in button listeners once, at creation. A tap calls
 * didSelect, a right swipe or the check-in button calls didToggleCheckin, and a left swipe calls
 * didSelectMoveEvent. items and canMoveEvents are public vars, so changing them without a notify
 * call leaves bound rows showing stale state.
 */
package taldarel.application.schedule.week.section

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
import androidx.recyclerview.widget.RecyclerView

import com.taldarel.ptd.R

import taldarel.model.ScheduleEvent
import taldarel.shared.ui.swipeactionview.SwipeActionView
import taldarel.shared.ui.swipeactionview.SwipeDirection
import taldarel.shared.ui.swipeactionview.SwipeGestureListener

class ScheduleWeekSectionAdapter(private val context: Context) :
    RecyclerView.Adapter<ScheduleWeekSectionAdapter.ViewHolder>() {

    /**
     * Each callback is nullable and invoked with ?.invoke, so an action taken while it is unset is
     * silently dropped.
     */
    var didSelect: ((ScheduleEvent) -> Unit)? = null
    var didToggleCheckin: ((ScheduleEvent) -> Unit)? = null
    var didSelectMoveEvent: ((ScheduleEvent) -> Unit)? = null

    /**
     * Read both at bind time and later inside listeners. Swipe listeners index it by the position
     * captured at bind, while tap listeners use adapterPosition at click time.
     */
    var items: List<ScheduleEvent> = listOf()
    /**
     * Only applied when a row is bound (see the end of onBindViewHolder), so a new value reaches
     * visible rows only after a rebind, which update triggers.
     */
    var canMoveEvents: Boolean = false

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_cell_schedule_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set the strike flag and text colour because holders are recycled. Without
        // the else branch, a holder that once showed a complete item would keep its strikethrough
        // when reused for an incomplete one. The or adds only the strike bit, and the and with
        // inv() clears only that bit, leaving other paint flags untouched.
        if (items[position].isComplete) {
            holder.title.apply {
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                setTextColor(context.getColor(R.color.colorCoolGrey))
            }
        } else {
            holder.title.apply {
                paintFlags = paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                setTextColor(context.getColor(R.color.colorCharcoal))
            }
        }
        holder.title.text = items[position].heading
        holder.date.text = items[position].subheading

        val icon = AppCompatResources.getDrawable(context, items[position].icon)
        holder.icon.setImageDrawable(icon)

        val checkedInIcon = AppCompatResources.getDrawable(context, items[position].checkedInIcon)
        holder.checkinBtn.setImageDrawable(checkedInIcon)

        // INVISIBLE rather than GONE keeps the progress bar's space reserved, so the row layout
        // does not shift while saving toggles.
        holder.saving.visibility =
            if (items[position].saving) View.VISIBLE else View.INVISIBLE

        holder.apply {
            // Setting a new listener on each bind replaces the one from this holder's previous
            // item.
            swipeView.setSwipeGestureListener(object : SwipeGestureListener {
                override fun onSwipeChanged(
                    swipeActionView: SwipeActionView,
                    direction: SwipeDirection,
                    progress: Float
                ) {
                    // The accent tint is applied only in the incomplete, past-threshold case, so
                    // it is cleared on every progress update. For example, dragging right past the
                    // threshold tints done_on; dragging back under the threshold clears the tint,
                    // then shows an untinted done_btn.
                    checkinIcon.clearColorFilter()

                    when (direction) {
                        SwipeDirection.Left -> {
                            // Progress above SwipeActionView.THRESHOLD switches to the "on"
                            // drawable; at or below the threshold the plain drawable is shown.
                            if (progress > SwipeActionView.THRESHOLD) {
                                moveIcon.setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        context,
                                        R.drawable.event_move_on_btn
                                    )
                                )
                            } else {
                                moveIcon.setImageDrawable(
                                    AppCompatResources.getDrawable(
                                        context,
                                        R.drawable.event_move_btn
                                    )
                                )
                            }
                        }
                        SwipeDirection.Right -> {
                            // The right-swipe icon follows completion: a complete item shows the
                            // undo drawables, and an incomplete one shows the done drawables.
                            if (items[position].isComplete) {
                                if (progress > SwipeActionView.THRESHOLD) {
                                    checkinIcon.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            R.drawable.event_undo_on_btn
                                        )
                                    )
                                } else {
                                    checkinIcon.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            R.drawable.event_undo_btn
                                        )
                                    )
                                }
                            } else {
                                if (progress > SwipeActionView.THRESHOLD) {
                                    checkinIcon.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            R.drawable.event_done_on_btn
                                        )
                                    )
                                    checkinIcon.setColorFilter(
                                        context.getColor(
                                            R.color.colorAccent
                                        )
                                    )
                                } else {
                                    checkinIcon.setImageDrawable(
                                        AppCompatResources.getDrawable(
                                            context,
                                            R.drawable.event_done_btn
                                        )
                                    )
                                }

                            }
                        }
                        else -> {
                        }
                    }
                }

                override fun onSwipedLeft(swipeActionView: SwipeActionView): Boolean {
                    // position is the value captured when this row was bound, not the holder's
                    // current adapterPosition.
                    didSelectMoveEvent?.invoke(items[position])
                    return true
                }

                override fun onSwipedRight(swipeActionView: SwipeActionView): Boolean {
                    didToggleCheckin?.invoke(items[position])
                    return true
                }
            })
            // When canMoveEvents is false, left swipes are disabled, so didSelectMoveEvent cannot
            // be reached from this row.
            swipeView.setDirectionEnabled(SwipeDirection.Left, canMoveEvents)
        }
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row rebinds and
     * picks up both the new items and the new canMove value.
     */
    fun update(items: List<ScheduleEvent>, canMove: Boolean) {
        this.items = items
        canMoveEvents = canMove
        notifyDataSetChanged()
    }

    /**
     * An inner class, so its listeners can reach the adapter's items and callbacks. Child views
     * are looked up once per holder, not on every bind.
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
            // Attached once per holder rather than per bind, which is why these listeners read
            // adapterPosition when clicked.
            itemView.setOnClickListener(ItemClickListener(this))
            checkinBtn.setOnClickListener(CheckinClickListener(this))
        }
    }

    internal inner class ItemClickListener(
        private var viewHolder: ViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            // adapterPosition is read at click time rather than captured at bind, so the click
            // follows the row's current place in the list; a tap while it is NO_POSITION (-1), as
            // the row is being removed, is ignored.
            val clickPosition: Int = viewHolder.adapterPosition
            if (clickPosition >= 0) didSelect?.invoke(items[clickPosition])
        }
    }

    internal inner class CheckinClickListener(
        private var viewHolder: ViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val clickPosition: Int = viewHolder.adapterPosition
            // Uses the same NO_POSITION guard as ItemClickListener. The button fires the same
            // toggle callback as a right swipe.
            if (clickPosition >= 0) didToggleCheckin?.invoke(items[clickPosition])
        }
    }

}
