package taldarel.application.schedule.week

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import java.util.Date
import taldarel.application.schedule.week.section.ScheduleWeekSectionAdapter
import taldarel.model.ScheduleEvent
import taldarel.shared.helpers.mediumDate

/**
 * One row a day: the date as heading and that day's events below it.
 */
class ScheduleWeekAdapter(private val context: Context) : RecyclerView.Adapter<ScheduleWeekAdapter.ViewHolder>() {
    var days: List<Pair<Date, List<ScheduleEvent>>> = emptyList()
    var canMoveEvents = false

    var didSelect: ((ScheduleEvent) -> Unit)? = null
    var didToggleCheckin: ((ScheduleEvent) -> Unit)? = null
    var didSelectMoveEvent: ((ScheduleEvent) -> Unit)? = null

    override fun getItemCount(): Int = days.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_cell_schedule_week_day, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.heading.text = days[position].first.mediumDate()
        holder.section.didSelect = didSelect
        holder.section.didToggleCheckin = didToggleCheckin
        holder.section.didSelectMoveEvent = didSelectMoveEvent
        holder.section.update(days[position].second, canMoveEvents)
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val heading: TextView = item.findViewById(R.id.day_heading)
        val section = ScheduleWeekSectionAdapter(context)

        init {
            item.findViewById<RecyclerView>(R.id.day_list_view).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = section
            }
        }
    }

    fun updateDays(days: List<Pair<Date, List<ScheduleEvent>>>) {
        this.days = days
        notifyDataSetChanged()
    }

    fun updateCanMove(canMove: Boolean) {
        this.canMoveEvents = canMove
        notifyDataSetChanged()
    }

    companion object {
        @BindingAdapter("android:days")
        @JvmStatic
        fun RecyclerView.bindDays(days: List<Pair<Date, List<ScheduleEvent>>>?) {
            (adapter as ScheduleWeekAdapter).updateDays(days ?: emptyList())
        }

        @BindingAdapter("android:canmoveweek")
        @JvmStatic
        fun RecyclerView.bindCanMove(canMove: Boolean?) {
            (adapter as ScheduleWeekAdapter).updateCanMove(canMove ?: false)
        }
    }
}
