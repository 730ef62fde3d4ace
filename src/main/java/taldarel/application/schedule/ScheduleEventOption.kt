package taldarel.application.schedule

// An option row of the event dialog's DialogAdapter
data class ScheduleEventOption(val title: String)
