/*
 * Feeds a RecyclerView of dashboard progress widgets, each cell showing a donut pie chart of
 * complete, missed and upcoming counts next to the same counts as text. A data-binding attribute
 * passes a new list to update, which swaps the whole list and asks the RecyclerView to rebind
 * every row. onBindViewHolder then reads the item at the row position to build that row's chart
 * and labels. The adapter must already be installed on the RecyclerView before the binding fires.
 */
package taldarel.application.dashboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.taldarel.ptd.R

import taldarel.model.DashboardProgress

class DashboardWidgetsAdapter(private val context: Context) :
    RecyclerView.Adapter<DashboardWidgetsAdapter.ViewHolder>() {

    /**
     * Replaced wholesale by update; row positions index straight into this list, so row order
     * equals list order.
     */
    var widgets: List<DashboardProgress> = emptyList()

    companion object {
        @JvmStatic
        @BindingAdapter("android:widgets")
        fun bindItems(recyclerView: RecyclerView, widgets: List<DashboardProgress>?) {
            // The cast assumes the RecyclerView's adapter was set to a DashboardWidgetsAdapter
            // beforehand; otherwise it throws.
            val adapter = recyclerView.adapter as DashboardWidgetsAdapter
            // A null list from the binding is shown as no rows.
            adapter.update(widgets ?: emptyList())
        }
    }

    // region - RecyclerView.Adapter overrides
    override fun getItemCount(): Int = widgets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_cell_dashboard_widget,
            parent,
            false
        )
    )

    /**
     * Every chart setting is reapplied on each bind because a recycled holder may still carry a
     * previous row's chart state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.chart.setUsePercentValues(true)
        with(holder.chart.description) {
            isEnabled = false
        }
        holder.chart.isDrawHoleEnabled = true
        holder.chart.setHoleColor(context.getColor(R.color.white))
        holder.chart.setDrawEntryLabels(false)
        with(holder.chart.legend) {
            isEnabled = false
        }
        holder.chart.holeRadius = 64f
        // Colours pair with entries by index: accent for complete, primary for missed, grey for
        // upcoming.
        val colors = arrayListOf(
            context.getColor(R.color.colorAccent),
            context.getColor(R.color.colorPrimary),
            context.getColor(R.color.colorSeparatorGrey)
        )
        // With percent values on, slices are shares of the total; complete 3, missed 1, upcoming 0
        // gives 75%, 25% and an empty slice.
        val dataSet = PieDataSet(arrayListOf(
            PieEntry(widgets[position].complete.toFloat()),
            PieEntry(widgets[position].missed.toFloat()),
            PieEntry(widgets[position].upcoming.toFloat())
        ), "")
        dataSet.colors = colors
        // No numbers are drawn on the slices; the text views set below carry the counts.
        dataSet.setDrawValues(false)
        holder.chart.data = PieData(dataSet)
        // Forces a redraw so the new data appears on a reused chart.
        holder.chart.invalidate()

        holder.title.text = widgets[position].title
        holder.complete.text = widgets[position].complete.toString()
        holder.missed.text = widgets[position].missed.toString()
        holder.upcoming.text = widgets[position].upcoming.toString()
    }
    // endregion

    inner class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        var chart: PieChart = item.findViewById(R.id.widget_chart)
        var title: TextView = item.findViewById(R.id.widget_title)
        var complete: TextView = item.findViewById(R.id.total_complete)
        var missed: TextView = item.findViewById(R.id.total_missed)
        var upcoming: TextView = item.findViewById(R.id.total_upcoming)
    }

    fun update(items: List<DashboardProgress>) {
        widgets = items
        notifyDataSetChanged()
    }
}
