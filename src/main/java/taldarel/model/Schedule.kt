package taldarel.model

// The client's events between two dates
data class Schedule(
    val user_can_move_events: Boolean,
    val events: List<ScheduleEvent>
)
