package taldarel.model

enum class AlertTime(val id: Int, val label: String) {
    None(0, "None"),
    AtTime(1, "At time of event"),
    FifteenMinutes(2, "15 minutes before"),
    ThirtyMinutes(3, "30 minutes before"),
    OneHour(4, "1 hour before"),
    TwoHours(5, "2 hours before");

    companion object {
        // An unknown id reads as None
        fun alertTimeForId(id: Int): AlertTime = values().firstOrNull { it.id == id } ?: None
    }
}
