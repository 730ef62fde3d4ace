package taldarel.model

data class Workout(
    val id: Int,
    val name: String,
    val url: String
)
