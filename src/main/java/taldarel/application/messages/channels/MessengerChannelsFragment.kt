/*
 * Lists the messenger channels held by DashboardCoordinator's view model. The trainer flag must
 * come through newInstance, since requireArguments throws without arguments. The flag only picks
 * the action bar title. A loading overlay shows until the fetch returns. The result then fills a
 * plain ListView with channel names.
 */
package taldarel.application.messages.channels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.taldarel.ptd.R
import taldarel.coordinators.DashboardCoordinator
import taldarel.shared.ui.LoadingOverlay

/**
 * The user's channels by name; a tap opens the chat.
 */
class MessengerChannelsFragment : Fragment() {

    private lateinit var viewModel: MessengerChannelsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = DashboardCoordinator.messengerChannelsViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messenger_channels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A trainer's channels are with its clients
        (activity as AppCompatActivity).supportActionBar?.title =
            if (requireArguments().getBoolean(ARG_TRAINER)) "Client messages" else "Messages"
        val loadingSpinner = view.findViewById<LoadingOverlay>(R.id.loadingOverlay)
        val listView = view.findViewById<ListView>(R.id.channels_list_view)
        loadingSpinner.visibility = View.VISIBLE
        viewModel.fetchChannels { channels ->
            loadingSpinner.visibility = View.GONE
            // The adapter is rebuilt from each result and shows only the names.
            listView.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, channels.map { it.name })
            // The listener reads the same channels list the adapter shows, so a position always
            // picks the tapped channel.
            listView.setOnItemClickListener { _, _, position, _ -> viewModel.showChat(channels[position]) }
        }
    }

    companion object {
        private const val ARG_TRAINER = "trainer"

        @JvmStatic
        fun newInstance(trainer: Boolean) = MessengerChannelsFragment().apply {
            // The flag always rides in the arguments, so it survives the fragment being recreated.
            arguments = Bundle().apply { putBoolean(ARG_TRAINER, trainer) }
        }
    }
}
