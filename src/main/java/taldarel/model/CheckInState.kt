package taldarel.model

enum class CheckInState(val type: String) {
    Yes("yes"),
    No("no"),
    Missed("missed")
}
