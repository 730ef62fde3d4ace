package taldarel.application.messages.channels

import androidx.lifecycle.ViewModel
import taldarel.model.MessengerChannel

class MessengerChannelsViewModel(val showChat: (MessengerChannel) -> Unit) : ViewModel()
