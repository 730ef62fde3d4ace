package taldarel.application.messages.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.taldarel.ptd.R
import taldarel.coordinators.DashboardCoordinator

/**
 * The selected channel's messages, with a field to send a text and a button to record a video.
 */
class MessengerChatFragment : Fragment() {

    private lateinit var viewModel: MessengerChatViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = DashboardCoordinator.messengerChatViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_messenger_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as AppCompatActivity).supportActionBar?.title = viewModel.channel.name
        val listView = view.findViewById<ListView>(R.id.messages_list_view)
        val text = view.findViewById<EditText>(R.id.message_text)

        viewModel.messages.observe(viewLifecycleOwner) { messages ->
            listView.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, messages.map {
                "${it.sender}: ${it.text ?: if (it.imageUrl != null) "Photo" else "Video"}"
            })
        }
        listView.setOnItemClickListener { _, _, position, _ -> viewModel.select(viewModel.messages.value!![position]) }
        view.findViewById<View>(R.id.send_btn).setOnClickListener {
            if (text.text.isNotBlank()) viewModel.send(text.text.toString())
            text.text.clear()
        }
        view.findViewById<View>(R.id.record_btn).setOnClickListener { viewModel.showChatVideoRecord() }
        viewModel.fetchMessages()
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessengerChatFragment().apply {
            arguments = Bundle()
        }
    }
}
