package taldarel.model

data class RecordSheet(
    val id: Int,
    val name: String?,
    val dated_string: String?
)
