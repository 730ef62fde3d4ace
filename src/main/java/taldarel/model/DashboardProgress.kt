package taldarel.model

data class DashboardProgress(
    val title: String,
    val complete: Int,
    val missed: Int,
    val upcoming: Int
)
