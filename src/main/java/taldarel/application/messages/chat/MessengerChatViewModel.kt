package taldarel.application.messages.chat

import androidx.lifecycle.ViewModel
import taldarel.model.Message
import taldarel.model.MessengerChannel

class MessengerChatViewModel(
    val channel: MessengerChannel,
    val showChatPhoto: (Message) -> Unit,
    val showChatVideo: (Message) -> Unit,
    val showChatVideoRecord: () -> Unit
) : ViewModel()
