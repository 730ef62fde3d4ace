package taldarel.application.messages.channels

import androidx.lifecycle.ViewModel
import taldarel.model.MessengerChannel
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult

class MessengerChannelsViewModel(val showChat: (MessengerChannel) -> Unit) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // The signed-in user's channels; a failed fetch gives none
    fun fetchChannels(complete: (List<MessengerChannel>) -> Unit) {
        api.getChannels().enqueueResult { complete(it.getOrDefault(listOf())) }
    }
}
