/*
 * Screen that shows the forms list: it takes its view model from TrackingCoordinator, sets up the
 * action bar with an up arrow, wires a FormsAdapter into the RecyclerView and loads the forms.
 * Taps on rows go to the view model's didSelect. The loading overlay stays visible until the fetch
 * callback fills the adapter. Setup runs in onActivityCreated, after the view exists, because it
 * looks views up through requireView.
 */
package taldarel.application.forms.list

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

import taldarel.coordinators.TrackingCoordinator
import taldarel.shared.ui.LoadingOverlay

class FormsFragment : Fragment() {

    private lateinit var formsListView: RecyclerView
    private lateinit var loadingSpinner: LoadingOverlay
    private lateinit var viewModel: FormsViewModel
    private lateinit var adapter: FormsAdapter

    companion object {
        @JvmStatic
        fun newInstance(): FormsFragment {
            return FormsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so it is ready before onActivityCreated hands its didSelect to the
        // adapter.
        viewModel = TrackingCoordinator.formsViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forms, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as AppCompatActivity).supportActionBar?.title = getString(R.string.title_forms)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.show()
        // Needed so onOptionsItemSelected receives the up-arrow press.
        setHasOptionsMenu(true)

        adapter = FormsAdapter(context!!)
        adapter.didSelect = viewModel.didSelect
        formsListView = requireView().findViewById(R.id.forms_list_view)
        formsListView.layoutManager = LinearLayoutManager(context)
        formsListView.adapter = adapter
        loadingSpinner = requireView().findViewById(R.id.loadingOverlay)
        // Hidden again only inside the fetchItems callback.
        loadingSpinner.visibility = View.VISIBLE
        fetchItems()
    }

    /**
     * Can be called again to reload, but it does not show the overlay again.
     */
    internal fun fetchItems() {
        viewModel.fetchItems { forms ->
            adapter.listItems = forms
            // Required because FormsAdapter does not notify on its own when listItems is set.
            adapter.notifyDataSetChanged()
            loadingSpinner.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up arrow behaves like the back button.
                activity!!.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
