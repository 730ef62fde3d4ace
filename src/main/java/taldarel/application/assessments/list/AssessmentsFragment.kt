/*
 * Shows the assessments list. The view model comes from AssessmentsCoordinator in onCreate, so it
 * is set before onActivityCreated uses it. That callback then sets the action bar, wires the
 * adapter, shows the loading overlay and starts the fetch. The fetch's result replaces the
 * adapter's items and hides the overlay. The up arrow it enables is handled as a back press.
 */
package taldarel.application.assessments.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import taldarel.coordinators.AssessmentsCoordinator
import taldarel.shared.ui.LoadingOverlay

class AssessmentsFragment : Fragment() {

    private lateinit var listView: RecyclerView
    private lateinit var loadingSpinner: LoadingOverlay
    private lateinit var viewModel: AssessmentsViewModel
    private lateinit var adapter: AssessmentsAdapter

    companion object {
        @JvmStatic
        fun newInstance() = AssessmentsFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // lateinit, so nothing may read viewModel before onCreate has run.
        viewModel = AssessmentsCoordinator.assessmentsViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assessments, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = "Assessments"
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setHasOptionsMenu(true)

        adapter = AssessmentsAdapter(requireContext())
        // Copied once; replacing the view model's callback later would not reach this adapter.
        adapter.didSelect = viewModel.didSelect
        listView = requireView().findViewById(R.id.assessments_list_view)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        loadingSpinner = requireView().findViewById(R.id.loadingOverlay)
        // Shown before the fetch and hidden only in its callback. A failed fetch arrives as an
        // empty list, so it hides the overlay too.
        loadingSpinner.visibility = View.VISIBLE
        viewModel.fetchItems { items ->
            adapter.listItems = items
            // The whole list was swapped, so every row is rebound.
            adapter.notifyDataSetChanged()
            loadingSpinner.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home id is the up arrow enabled in onActivityCreated.
            android.R.id.home -> {
                requireActivity().onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
