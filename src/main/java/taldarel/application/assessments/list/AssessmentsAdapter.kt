/*
 * Shows assessments as rows with a name, a date and a fixed icon, and reports a row tap through
 * didSelect. The caller replaces listItems wholesale and must then notify the adapter, as
 * AssessmentsFragment does. A click resolves the assessment from the holder's current position,
 * not from the one it was bound at.
 */
package taldarel.application.assessments.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import taldarel.model.Assessment

class AssessmentsAdapter(val context: Context) : RecyclerView.Adapter<AssessmentsAdapter.ViewHolder>() {

    /**
     * Replaced whole, never edited in place; item count and row binding both read it directly.
     */
    var listItems: List<Assessment> = emptyList()
    var didSelect: ((Assessment) -> Unit)? = null

    inner class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var title: TextView = item.findViewById(R.id.title)
        var date: TextView = item.findViewById(R.id.date)
        var icon: ImageView = item.findViewById(R.id.icon)

        init {
            itemView.setOnClickListener {
                // adapterPosition is negative while the holder has no position, for example during
                // removal, so such taps are dropped instead of indexing out of range.
                if (adapterPosition >= 0) didSelect?.invoke(listItems[adapterPosition])
            }
        }
    }

    override fun getItemCount(): Int = listItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.list_cell_form_assessment_item, parent, false)
    )

    // The date is the latest record sheet's
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = listItems[position].name
        // An assessment with no record sheets yields null, leaving the date empty.
        holder.date.text = listItems[position].record_sheets.lastOrNull()?.dated_string
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.icon_assessment))
    }
}
