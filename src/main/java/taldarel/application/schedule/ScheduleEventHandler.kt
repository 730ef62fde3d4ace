package taldarel.application.schedule

import retrofit2.Call
import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.ScheduleEvent
import taldarel.model.Workout
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult
import taldarel.store.UserPreferences

/**
 * Fetches what an event links to, showing loading meanwhile.
 */
class ScheduleEventHandler {
    private val api = NetworkProvider.ptdApi()

    var displayLoading: (() -> Unit)? = null
    var hideLoading: (() -> Unit)? = null

    fun assessment(event: ScheduleEvent, success: (Assessment) -> Unit, failure: () -> Unit) =
        fetch(event, api::getAssessment, success, failure)

    fun workout(event: ScheduleEvent, success: (Workout) -> Unit, failure: () -> Unit) =
        fetch(event, api::getWorkout, success, failure)

    fun form(event: ScheduleEvent, success: (AdminForm) -> Unit, failure: () -> Unit) =
        fetch(event, api::getForm, success, failure)

    private fun <T> fetch(event: ScheduleEvent, call: (Int, Int?, Int?) -> Call<T>, success: (T) -> Unit, failure: () -> Unit) {
        val item = event.linked_item ?: return failure()
        val identifiers = UserPreferences().identifiers
        displayLoading?.invoke()
        call(item.id, identifiers.trainer, identifiers.client).enqueueResult { result ->
            hideLoading?.invoke()
            result.onSuccess(success).onFailure { failure() }
        }
    }
}
