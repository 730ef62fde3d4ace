package taldarel.application.messages.chat

import android.os.Bundle
import androidx.fragment.app.Fragment

class MessengerChatFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MessengerChatFragment().apply {
            arguments = Bundle()
        }
    }
}
