package taldarel.application.messages.channels

import android.os.Bundle
import androidx.fragment.app.Fragment

class MessengerChannelsFragment : Fragment() {

    companion object {
        private const val ARG_TRAINER = "trainer"

        @JvmStatic
        fun newInstance(trainer: Boolean) = MessengerChannelsFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_TRAINER, trainer) }
        }
    }
}
