package taldarel.application.schedule

// The item type of the event dialog's DialogAdapter
class ScheduleEventOption
