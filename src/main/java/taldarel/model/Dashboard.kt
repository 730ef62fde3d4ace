package taldarel.model

data class Dashboard(
    val user_can_move_events: Boolean,
    val today: List<ScheduleEvent>,
    val completion_widgets: List<DashboardProgress>,
    val about_trainer: String?
)
