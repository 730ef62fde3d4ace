package taldarel.model

import java.io.Serializable

data class Attachment(
    val title: String,
    val type: String,
    val url: String?,
    val content: String?
) : Serializable {

    val attachmentType: AttachmentType? get() =
        AttachmentType.values().firstOrNull { it.type == type }
}
