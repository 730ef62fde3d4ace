package taldarel.application.settings.clientSelect

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import taldarel.coordinators.DashboardCoordinator

/**
 * Added with no container: it shows its own chooser of the trainer's clients, and leaves the back
 * stack once the chooser closes, picked or cancelled.
 */
class ClientSelectDashboardFragment : Fragment() {

    private lateinit var viewModel: ClientSelectViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = DashboardCoordinator.clientSelectViewModel
        viewModel.fetchClients { clients ->
            if (!isAdded) return@fetchClients
            AlertDialog.Builder(requireContext())
                .setTitle("Select client")
                .setItems(clients.map { "${it.first_name} ${it.last_name ?: ""}".trim() }.toTypedArray()) { _, index ->
                    viewModel.select(clients[index])
                }
                .setNegativeButton("Cancel", null)
                .setOnDismissListener { if (isAdded) parentFragmentManager.popBackStack() }
                .show()
        }
    }
}
