package taldarel.model

data class AdminForm(
    val id: Int,
    val name: String,
    val signed: Boolean,
    val due_date: String,
    val first_live_date: String?,
    val url: String
)
