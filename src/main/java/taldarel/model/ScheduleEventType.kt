package taldarel.model

enum class ScheduleEventType(val type: String) {
    Program("Program"),
    Assessment("Assessment"),
    FillForm("Form"),
    ViewCoaching("Coaching"),
    UpdateProgress("Logbook"),
    Habit("Habit"),
    Client("Client"),
    Event("Event"),
    Other("Other")
}
