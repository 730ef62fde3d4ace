package taldarel.application.messages.chat

import androidx.fragment.app.DialogFragment

class MessengerChatVideoViewerFragment(private val videoURL: String) : DialogFragment()
