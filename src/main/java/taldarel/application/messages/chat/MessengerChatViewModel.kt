package taldarel.application.messages.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import okhttp3.MultipartBody
import taldarel.model.Message
import taldarel.model.MessengerChannel
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult

class MessengerChatViewModel(
    val channel: MessengerChannel,
    val showChatPhoto: (Message) -> Unit,
    val showChatVideo: (Message) -> Unit,
    val showChatVideoRecord: () -> Unit
) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    private val _messages = MutableLiveData<List<Message>>(listOf())
    val messages: LiveData<List<Message>> = _messages

    fun fetchMessages() {
        api.getMessages(channel.id).enqueueResult { result -> result.onSuccess { _messages.value = it } }
    }

    fun send(text: String) {
        api.sendMessage(channel.id, text).enqueueResult { result -> result.onSuccess { added(it) } }
    }

    fun sendVideo(video: MultipartBody.Part, complete: (Result<Message>) -> Unit) {
        api.sendVideoMessage(channel.id, video).enqueueResult { result ->
            result.onSuccess { added(it) }
            complete(result)
        }
    }

    private fun added(message: Message) {
        _messages.value = _messages.value.orEmpty() + message
    }

    // A photo or video message opens its viewer; a text opens nothing
    fun select(message: Message) {
        when {
            message.imageUrl != null -> showChatPhoto(message)
            message.videoURL != null -> showChatVideo(message)
        }
    }
}
