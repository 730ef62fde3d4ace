// Hand-written stand-in for the binding of fragment_schedule_day.xml.
package com.taldarel.ptd.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import taldarel.application.schedule.ScheduleViewModel
import taldarel.application.schedule.day.ScheduleDayAdapter

/**
 * Passes 3 slots for the registration ids 0 to 2. Adding a LiveData field means raising this
 * count.
 */
class FragmentScheduleDayBinding(component: DataBindingComponent?, root: View) :
    LiveDataBinding<ScheduleViewModel>(component, root, 3) {
    /**
     * Both views are resolved once at construction and must exist in the layout.
     */
    val list: RecyclerView = root.findViewById(R.id.schedule_day_list_view)
    val loadingOverlay: View = root.findViewById(R.id.loadingOverlay)

    override fun bind(viewModel: ScheduleViewModel?) {
        // With a null viewModel, all three ids get null and stop observing.
        updateLiveDataRegistration(0, viewModel?.dayEvents)
        updateLiveDataRegistration(1, viewModel?.canMoveEvents)
        updateLiveDataRegistration(2, viewModel?.loading)
        with(ScheduleDayAdapter) {
            list.bindItems(viewModel?.dayEvents?.value)
            list.bindCanMove(viewModel?.canMoveEvents?.value)
        }
        // A null model or an unset loading value hides the overlay.
        loadingOverlay.visibility = viewModel?.loading?.value ?: View.GONE
    }
}
