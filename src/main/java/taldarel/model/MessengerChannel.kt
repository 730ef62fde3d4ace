package taldarel.model

data class MessengerChannel(
    val id: Int,
    val name: String
)
