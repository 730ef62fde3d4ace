/*
 * Lists admin forms in a RecyclerView in the order given by getSortedForms, and reports a tapped
 * form through the didSelect callback. Binding and click handling both recompute the sorted order
 * from listItems and index it by position, so the row shown and the form reported stay in step
 * while listItems is unchanged. The owner sets listItems and must call notifyDataSetChanged
 * itself, since the adapter does not.
 */
package taldarel.application.forms.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.taldarel.ptd.R

import taldarel.model.AdminForm

class FormsAdapter(val context: Context) : RecyclerView.Adapter<FormsAdapter.ViewHolder>() {

    var listItems: List<AdminForm> = emptyList()
    /**
     * While null, taps on rows do nothing.
     */
    var didSelect: ((AdminForm) -> Unit)? = null

    // Unsigned forms first, then signed ones; each group newest first
    fun getSortedForms(): List<AdminForm> {
        // Grouping on the signed flag yields at most two groups; a missing group falls back to an
        // empty list below.
        val results = listItems.groupBy { it.signed }.toSortedMap()
        val unsigned = results[false]?.sortedByDescending { it.due_date } ?: emptyList()
        val signed = results[true]?.sortedByDescending { it.due_date } ?: emptyList()
        return unsigned + signed
    }

    inner class ViewHolder(item: View): RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.title)
        var date: TextView = item.findViewById(R.id.date)
        var icon: ImageView = item.findViewById(R.id.icon)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION (-1) while an update is pending; such a tap is
                // ignored.
                if (adapterPosition >= 0) didSelect?.invoke(getSortedForms()[adapterPosition])
            }
        }
    }

    //region - RecyclerView.Adapter implementations
    override fun getItemCount(): Int = listItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.list_cell_form_assessment_item,
            parent,
            false
        )
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The date shown is first_live_date, while the ordering uses due_date.
        holder.title.text = getSortedForms()[position].name
        holder.date.text = getSortedForms()[position].first_live_date
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_text))
        // Signed forms get a grey icon tint, unsigned ones the accent colour.
        if (getSortedForms()[position].signed) {
            holder.icon.setColorFilter(context.getColor(R.color.colorCoolGrey))
        } else {
            holder.icon.setColorFilter(context.getColor(R.color.colorAccent))
        }
    }
    //endregion

}
