package taldarel.application.schedule

import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.ScheduleEvent
import taldarel.model.Workout

class ScheduleEventHandler {
    var displayLoading: (() -> Unit)? = null
    var hideLoading: (() -> Unit)? = null

    fun assessment(event: ScheduleEvent, success: (Assessment) -> Unit, failure: () -> Unit) {
    }

    fun workout(event: ScheduleEvent, success: (Workout) -> Unit, failure: () -> Unit) {
    }

    fun form(event: ScheduleEvent, success: (AdminForm) -> Unit, failure: () -> Unit) {
    }
}
