// Hand-written stand-in for the binding of fragment_dashboard.xml.
package com.taldarel.ptd.databinding

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import taldarel.application.dashboard.DashboardAdapter
import taldarel.application.dashboard.DashboardViewModel
import taldarel.application.dashboard.DashboardWidgetsAdapter

/**
 * Passes 8 local field slots to the superclass, one for each registration id from 0 to 7. A new
 * LiveData field needs both a new id and a larger count.
 */
class FragmentDashboardBinding(component: DataBindingComponent?, root: View) :
    LiveDataBinding<DashboardViewModel>(component, root, 8) {
    /**
     * Views are looked up once at construction. A layout missing one of these ids fails here,
     * because the results are typed non-null.
     */
    val progress: TextView = root.findViewById(R.id.dashboard_progress)
    val widgets: RecyclerView = root.findViewById(R.id.dashboard_widgets)
    val list: RecyclerView = root.findViewById(R.id.dashboard_list)
    val empty: View = root.findViewById(R.id.dashboard_empty)
    val loadingOverlay: View = root.findViewById(R.id.loadingOverlay)

    override fun bind(viewModel: DashboardViewModel?) {
        // A null viewModel passes null at every id, dropping each observation.
        updateLiveDataRegistration(0, viewModel?.events)
        updateLiveDataRegistration(1, viewModel?.canMoveEvents)
        updateLiveDataRegistration(2, viewModel?.widgets)
        updateLiveDataRegistration(3, viewModel?.progress)
        updateLiveDataRegistration(4, viewModel?.loading)
        updateLiveDataRegistration(5, viewModel?.displaySchedule)
        updateLiveDataRegistration(6, viewModel?.displayEmpty)
        updateLiveDataRegistration(7, viewModel?.displayWidgets)
        // with brings DashboardAdapter's bindItems and bindCanMove into scope on list.
        with(DashboardAdapter) {
            list.bindItems(viewModel?.events?.value)
            list.bindCanMove(viewModel?.canMoveEvents?.value)
        }
        DashboardWidgetsAdapter.bindItems(widgets, viewModel?.widgets?.value)
        progress.text = viewModel?.progress?.value
        // A null model or value hides the view. For example, an unset loading gives GONE.
        loadingOverlay.visibility = viewModel?.loading?.value ?: View.GONE
        list.visibility = viewModel?.displaySchedule?.value ?: View.GONE
        empty.visibility = viewModel?.displayEmpty?.value ?: View.GONE
        widgets.visibility = viewModel?.displayWidgets?.value ?: View.GONE
    }
}
