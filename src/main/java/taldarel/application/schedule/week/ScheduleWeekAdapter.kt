package taldarel.application.schedule.week

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import taldarel.model.ScheduleEvent

class ScheduleWeekAdapter(private val context: Context) : RecyclerView.Adapter<ScheduleWeekAdapter.ViewHolder>() {
    var didSelect: ((ScheduleEvent) -> Unit)? = null
    var didToggleCheckin: ((ScheduleEvent) -> Unit)? = null
    var didSelectMoveEvent: ((ScheduleEvent) -> Unit)? = null

    override fun getItemCount(): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(View(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    companion object {
        @BindingAdapter("android:days")
        @JvmStatic
        fun RecyclerView.bindDays(days: List<Pair<Date, List<ScheduleEvent>>>?) {
        }

        @BindingAdapter("android:canmoveweek")
        @JvmStatic
        fun RecyclerView.bindCanMove(canMove: Boolean?) {
        }
    }

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item)
}
