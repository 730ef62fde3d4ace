package taldarel.model

data class Assessment(
    val id: Int,
    val name: String,
    val url: String,
    val instructions: String?,
    val record_sheets: List<RecordSheet>,
    val attachments: List<Attachment>
)
