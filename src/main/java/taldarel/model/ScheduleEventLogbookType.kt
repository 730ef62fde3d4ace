package taldarel.model

// The types match the keys of TrackingMenuItem.itemForType
enum class ScheduleEventLogbookType(val type: String) {
    Adherence("Adherence Chart"),
    FoodDiary("Food Diary"),
    ProgressPhoto("Progress Photos"),
    ResultsTracking("Results Tracking"),
    Multiple("Multiple")
}
