package taldarel.model

data class Message(
    val id: Int,
    val sender: String,
    val text: String?,
    val imageUrl: String?,
    val videoURL: String?
)
