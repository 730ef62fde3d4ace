/*
 * Drives a dashboard screen. It fetches the day's schedule events, progress widgets and trainer
 * bio for the trainer and client ids read from UserPreferences, and publishes them as LiveData
 * alongside View visibility flags for the spinner, schedule list, empty state and widgets. The
 * constructor lambdas are navigation hooks for the screen; this class stores them but never calls
 * them. Each network action enqueues a Retrofit call, writes LiveData from the callback and
 * reports its outcome through a Result callback. Check-in, move and delete work on events from the
 * last fetched list, and a successful move or delete starts a fresh fetch.
 */
package taldarel.application.dashboard

import android.text.Html
import android.util.Log
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import okhttp3.ResponseBody
import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.Attachment
import taldarel.model.Dashboard
import taldarel.model.DashboardProgress
import taldarel.model.ScheduleEvent
import taldarel.model.Workout
import taldarel.networking.NetworkProvider
import taldarel.networking.PtdAPI
import taldarel.shared.helpers.serverDateTime
import taldarel.store.UserPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardViewModel(
    var didSelectMessenger: (trainer: Boolean) -> Unit,
    var didSelectSettings: (trainer: Boolean) -> Unit,
    var didSelectTrainerProfile: (bio: String) -> Unit,
    var didSelectWorkout: (Workout, ScheduleEvent) -> Unit,
    var didSelectAssessment: (Assessment) -> Unit,
    var didSelectForm: (form: AdminForm) -> Unit,
    var didSelectAttachment: (attachment: Attachment) -> Unit,
    var didSelectClientSelect: () -> Unit,
    var didSelectLogout: () -> Unit
) : ViewModel() {

    /**
     * Every request in this class goes through this one API client, created once per view model.
     */
    private val api: PtdAPI = NetworkProvider.ptdApi()


  // region state

    var loading = MutableLiveData<Int>()
    /**
     * These hold the View.VISIBLE or View.GONE constants so a layout can bind them directly to
     * visibility, and they are publicly mutable, unlike the backing fields below.
     */
    var displaySchedule = MutableLiveData<Int>()
    var displayEmpty = MutableLiveData<Int>()
    var displayWidgets = MutableLiveData<Int>()
    var trainerBio = MutableLiveData<String>()

    private val _canMoveEvents = MutableLiveData<Boolean>()
    val canMoveEvents: LiveData<Boolean> = _canMoveEvents

    private val _events = MutableLiveData<List<ScheduleEvent>>()
    val events: LiveData<List<ScheduleEvent>> = _events

    private val _progress = MutableLiveData<String>()
    val progress: LiveData<String> = _progress

    private val _widgets = MutableLiveData<List<DashboardProgress>>()
    val widgets: LiveData<List<DashboardProgress>> = _widgets

    // endregion

    init {
        // Everything starts hidden, so neither the schedule nor the empty placeholder shows until
        // the first fetch calls setEvents.
        loading.value = View.GONE
        displaySchedule.value = View.GONE
        displayEmpty.value = View.GONE
        displayWidgets.value = View.GONE
    }

    fun setCanMoveEvents(canMove: Boolean) {
        _canMoveEvents.value = canMove
    }

    fun setEvents(events: List<ScheduleEvent>) {
        _events.value = events
        // Exactly one of the schedule and the empty placeholder ends up visible: a two-event list
        // shows the schedule, and an empty list shows the placeholder.
        when {
            events.size > 0 -> {
                displaySchedule.value = View.VISIBLE
                displayEmpty.value = View.GONE
            }
            else -> {
                displaySchedule.value = View.GONE
                displayEmpty.value = View.VISIBLE
            }
        }
    }

    fun setProgress(events: List<ScheduleEvent>) {
        // The text counts completed events against the total. Three events with one complete give
        // "1 of 3 completed", and an empty list gives "0 of 0 completed".
        _progress.value = String.format("%s of %s completed", events.filter { event -> event.isComplete }.size, events.size)
    }

    fun setWidgets(widgets: List<DashboardProgress>) {
        _widgets.value = widgets
        when {
            widgets.size > 0 -> displayWidgets.value = View.VISIBLE
            else -> displayWidgets.value = View.GONE
        }
    }

    /**
     * Reload dashboard items
     */
    fun reload() {
        // The result is discarded, so failures, including the ones mapped to "logout", reach no
        // caller through this path.
        fetchItems { }
    }


    // region Loading Items

    /**
     * Load dashboard information in to view
     */
    fun fetchItems(complete: (Result<Dashboard?>) -> Unit) {
        // A new UserPreferences is created on each call to read the current trainer and client
        // ids.
        val identifiers = UserPreferences().identifiers
        loading.value = View.VISIBLE
    
        api.getDashboard(
            identifiers.trainer,
            identifiers.client,
            Date().serverDateTime()
        ).enqueue(object: Callback<Dashboard> {
    
            override fun onResponse(call: Call<Dashboard>, response: Response<Dashboard>) {
                // Retrofit on Android delivers callbacks on the main thread, which is why plain
                // .value assignments work here instead of postValue.
                when (response.isSuccessful) {
                    true -> {
                        val dashboard = response.body()
                        // Missing fields fall back to false or to empty lists. A null body
                        // therefore still leaves the screen in its empty state and completes with
                        // success(null).
                        setCanMoveEvents(dashboard?.user_can_move_events ?: false)
                        val todays = dashboard?.today ?: listOf()
                        setEvents(todays)
                        setProgress(todays)
                        setWidgets(dashboard?.completion_widgets ?: listOf())
                        // The trainer bio arrives as HTML and is reduced to plain text before the
                        // screen shows it.
                        trainerBio.value = Html.fromHtml(dashboard?.about_trainer).toString()
                        loading.value = View.GONE
                        return complete(Result.success(dashboard))
                    }
                    else -> {
                        loading.value = View.GONE
                        when {
                            // Both 404 texts are matched case-insensitively and turned into a
                            // failure whose message is the literal "logout". This lets the caller
                            // tell them apart from other errors, which carry the HTTP reason
                            // phrase.
                            response.code() == 404 && response.message().contains("User is not trainer or client of trainer", true) -> return complete(Result.failure(Exception("logout")))
                            response.code() == 404 && response.message().contains("Client not found for trainer", true) -> return complete(Result.failure(Exception("logout")))
                            else -> return complete(Result.failure(Exception(response.message())))
                        }
                    }
                }
            }
    
            override fun onFailure(call: Call<Dashboard>, t: Throwable) {
                loading.value = View.GONE
                // For transport failures only the "Client not found for trainer" text maps to
                // "logout". Any other Throwable is passed through unchanged.
                when {
                    (t.message ?: "").contains("Client not found for trainer", true) -> return complete(Result.failure(Exception("logout")))
                    else -> return complete(Result.failure(t))
                }
            }
    
        })
    }

    /**
     * Load the number of unread messages
     */
    fun fetchUnreadMsgCount(complete: (Result<Int>) -> Unit) {
        api.getUnreadMessageCount().enqueue(object : Callback<Int> {
            override fun onResponse(call: Call<Int>, response: Response<Int>) {
                if (response.isSuccessful) {
                    // A successful response with an empty body counts as 0 unread messages.
                    complete(Result.success(response.body() ?: 0))
                } else {
                    complete(Result.failure(Exception(response.message())))
                }
            }

            override fun onFailure(call: Call<Int>, t: Throwable) {
                complete(Result.failure(t))
            }
        })
    }

    // endregion

    // region Schedule Events

    /**
     * Update event in server and local state to show checkin process is complete
     */
    fun checkin(event: ScheduleEvent, toggle: Boolean = true) {
        // data setup
        val identifiers = UserPreferences().identifiers
        // What a refused check-in goes back to
        val checkedInAs = event.checked_in_as
        // The toggle happens before the request, so the UI shows the new state at once. The value
        // captured above is restored if the server refuses the call or the call fails. With toggle
        // false, the event's current checked_in_as is sent unchanged.
        if (toggle) event.toggleCheckin()

        // disable button
        checkinSavingState(event, true)

        // The value sent is the already toggled checked_in_as, not the one captured before the
        // toggle.
        api.scheduleEventCheckin(
                trainerId = identifiers.trainer,
                clientId= identifiers.client,
                scheduledEventId = event.id,
                checkedInAs= event.checked_in_as
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    checkinSavingState(event, false)
                } else {
                    Log.i("schedule check in", response.message())
                    // This rolls back the optimistic toggle. The saving flag is then cleared so
                    // the button is usable again.
                    event.checked_in_as = checkedInAs
                    checkinSavingState(event, false)
                }
            }
    
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.i("schedule check in", t.message)
                event.checked_in_as = checkedInAs
                checkinSavingState(event, false)
            }
        })
    }

    /**
     * Matches events by id rather than by object identity and sets saving on each match in the
     * current list. It then republishes the same list through setEvents and setProgress so
     * observers redraw the button and the completion text, since LiveData notifies on every set
     * even when the list instance is unchanged.
     */
    private fun checkinSavingState(scheduleEvent: ScheduleEvent, savingState: Boolean) {
        // mark the matching event as saving or not
        val evs = this._events.value ?: listOf()
        evs.forEach { event ->
            when (event.id) {
                scheduleEvent.id -> event.saving = savingState
            }
        }
        setEvents(evs)
        setProgress(evs)
    }

    /**
     * Moves an event to the given date, which is formatted with serverDateTime. On success it
     * starts reload() and reports success straight away, so complete runs before the refreshed
     * schedule arrives and while reload has the spinner visible again.
     */
    fun move(event: ScheduleEvent, date: Date, complete: (Result<Boolean>) -> Unit) {
        // data setup
        val identifiers = UserPreferences().identifiers
        loading.value = View.VISIBLE
    
        // move client event
        api.scheduleMoveClientEvent(
            trainerId = identifiers.trainer,
            clientId = identifiers.client,
            scheduledEventId = event.id,
            date = date.serverDateTime()
        ).enqueue(object: Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when (response.isSuccessful) {
                    true -> {
                        loading.value = View.GONE
                        reload()
                        return complete(Result.success(true))
                    }
                    else -> {
                        loading.value = View.GONE
                        return complete(Result.failure(Exception(response.message())))
                    }
                }
            }
    
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                loading.value = View.GONE
                return complete(Result.failure(t))
            }
        })
    }

    /**
     * Deletes the event on the server and follows the same pattern as move. A successful response
     * triggers reload() and reports success at once, and a refused response reports the HTTP
     * reason phrase.
     */
    fun delete(event: ScheduleEvent, complete: (Result<Boolean>) -> Unit) {
        // data setup
        val identifiers = UserPreferences().identifiers
        loading.value = View.VISIBLE

        // delete client event
        api.scheduleDeleteClientEvent(
            trainerId = identifiers.trainer,
            clientId = identifiers.client,
            scheduledEventId = event.id
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                when (response.isSuccessful) {
                    true -> {
                        loading.value = View.GONE
                        reload()
                        return complete(Result.success(true))
                    }
                    else -> {
                        loading.value = View.GONE
                        return complete(Result.failure(Exception(response.message())))
                    }
                }
            }

            // A transport failure hides the spinner and passes the original Throwable to the
            // caller without reloading.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                loading.value = View.GONE
                return complete(Result.failure(t))
            }
        })
    }

    // endregion

}
