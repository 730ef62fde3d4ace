package taldarel.model

data class User(
    val id: Int,
    val first_name: String,
    val last_name: String?,
    var profile_image: String?
)
