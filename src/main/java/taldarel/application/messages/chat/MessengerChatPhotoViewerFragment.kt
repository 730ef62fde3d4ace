package taldarel.application.messages.chat

import androidx.fragment.app.DialogFragment

class MessengerChatPhotoViewerFragment(private val imageUrl: String) : DialogFragment()
