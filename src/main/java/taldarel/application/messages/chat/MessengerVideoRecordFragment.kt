package taldarel.application.messages.chat

import android.os.Bundle
import androidx.fragment.app.DialogFragment

class MessengerVideoRecordFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MessengerVideoRecordFragment().apply {
            arguments = Bundle()
        }
    }
}
