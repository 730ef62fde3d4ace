package taldarel.store

// The ids every API call takes
data class Identifiers(
    val trainer: Int?,
    val client: Int?
)
