/*
 * Shows one day's schedule events in a list and routes the user's actions on them. Tapping an
 * event opens an event dialog. Check-in toggles go to the shared view model. Moving an event goes
 * through a date picker and then a time picker. The view model comes from the coordinator in
 * onCreate, and the list is wired to adapter callbacks in onActivityCreated, once the view exists.
 * The event field holds the last event that was selected, moved or habit-checked, and the dialog
 * callbacks, moveEvent and deleteEvent all act on it, so one of those paths must set it first.
 */
package taldarel.application.schedule.day

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.FragmentScheduleDayBinding
import java.util.Calendar
import java.util.Date
import taldarel.application.schedule.ScheduleEventDialogFragment
import taldarel.application.schedule.ScheduleEventHandler
import taldarel.application.schedule.ScheduleViewModel
import taldarel.coordinators.ScheduleCoordinator
import taldarel.model.AttachmentType
import taldarel.model.Attachment
import taldarel.model.CheckInState
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEventLogbookType
import taldarel.model.ScheduleEventType

class ScheduleDayFragment : Fragment() {

    private lateinit var viewModel: ScheduleViewModel
    private lateinit var binding: FragmentScheduleDayBinding
    private lateinit var adapter: ScheduleDayAdapter
    private lateinit var scheduleListView: RecyclerView
    private val eventClickHandler = ScheduleEventHandler()
    private var eventDialog: ScheduleEventDialogFragment? = null
    /**
     * Set only by onSelectEvent, onSelectMoveEvent and onHabitCheckin; reading it before any of
     * them runs throws UninitializedPropertyAccessException.
     */
    private lateinit var event: ScheduleEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ScheduleCoordinator.scheduleViewModel
        // The handler's loading callbacks write View visibility constants into the view model's
        // loading value instead of touching views directly.
        eventClickHandler.displayLoading = { viewModel.loading.value = View.VISIBLE }
        eventClickHandler.hideLoading = { viewModel.loading.value = View.GONE }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_schedule_day, container, false)
        // Without a lifecycle owner, LiveData values used in the layout's bindings would not
        // refresh the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The adapter is built here rather than in onCreateView because the list is found with
        // requireView(); context!! throws if the fragment is detached.
        adapter = ScheduleDayAdapter(context!!)

        scheduleListView = requireView().findViewById(R.id.schedule_day_list_view)
        scheduleListView.layoutManager = LinearLayoutManager(context)
        scheduleListView.adapter = adapter

        adapter.apply {
            didSelect = ::onSelectEvent
            // Habit events cycle their state locally before saving, while every other type is
            // passed to checkin with its default arguments.
            didToggleCheckin = {
                if (it.eventType == ScheduleEventType.Habit) {
                    onHabitCheckin(it)
                } else {
                    viewModel.checkin(it)
                }
            }
            didSelectMoveEvent = ::onSelectMoveEvent
        }
    }

    override fun onPause() {
        // Any open event dialog is dismissed when the fragment pauses, so it is not left showing
        // after the screen pauses.
        eventDialog?.dismiss()
        super.onPause()
    }

    private fun onSelectEvent(event: ScheduleEvent) {
        this.event = event

        // A null canMoveEvents is treated as false, so the dialog is told moving is not allowed.
        eventDialog = ScheduleEventDialogFragment(
            event,
            viewModel.canMoveEvents.value ?: false,
            ::onSelectEventAction,
            ::onToggleCheckin,
            ::onSelectTrackingAction,
            ::onSelectMoveEvent
        ).also {
            it.show(activity!!.supportFragmentManager, "dialog")
        }
    }

    private fun onSelectEventAction() {
        eventSelected(event)
    }

    /**
     * Mutates the stored event's checked_in_as in place, then saves it with checkin passing false.
     */
    private fun onToggleCheckin(checkin: CheckInState) {
        event.let {
            it.checked_in_as = checkin.type
            viewModel.checkin(it, false)
        }
    }

    private fun onSelectTrackingAction(item: ScheduleEventLogbookType) {
        onUpdateProgress(item)
    }

    private fun onSelectMoveEvent(event: ScheduleEvent) {
        this.event = event
        pickDateTime()
    }

    private fun eventSelected(event: ScheduleEvent) {
        when (event.eventType) {
            ScheduleEventType.Assessment -> {
                eventClickHandler.assessment(
                    event,
                    { viewModel.didSelectAssessment.invoke(it) },
                    { }
                )
            }
            ScheduleEventType.Program -> {
                eventClickHandler.workout(
                    event,
                    { viewModel.didSelectWorkout.invoke(it, event) },
                    { }
                )
            }
            ScheduleEventType.ViewCoaching -> {
                // Coaching events without a linked_item do nothing.
                event.linked_item?.also {
                    // Doc attachments carry the body text from linked_item.data["body"], or an
                    // empty string if it is missing or not a String; other sub-types carry the
                    // linked URL instead.
                    if (event.sub_type == AttachmentType.Doc.type) {
                        Attachment(
                            event.title,
                            event.sub_type,
                            null,
                            it.data?.get("body") as? String ?: ""
                        )
                            .also { viewModel.didSelectAttachment.invoke(it) }
                    } else {
                        Attachment(
                            event.title,
                            event.sub_type,
                            it.url,
                            null
                        )
                            .also { viewModel.didSelectAttachment.invoke(it) }
                    }
                }
            }
            ScheduleEventType.FillForm -> {
                eventClickHandler.form(
                    event,
                    { viewModel.didSelectForm.invoke(it) },
                    { }
                )
            }
            else -> Unit
        }
    }

    /**
     * Both pickers open at the current date and time, and the time picker uses 12-hour format
     * because of the false argument.
     */
    private fun pickDateTime() {
        val currentDateTime = Calendar.getInstance()
        val startYear = currentDateTime.get(Calendar.YEAR)
        val startMonth = currentDateTime.get(Calendar.MONTH)
        val startDay = currentDateTime.get(Calendar.DAY_OF_MONTH)
        val startHour = currentDateTime.get(Calendar.HOUR_OF_DAY)
        val startMinute = currentDateTime.get(Calendar.MINUTE)

        // After the date is chosen, ask for the time and move the event to the combined date and time
        DatePickerDialog(requireContext(), { _, year, month, day ->
            TimePickerDialog(requireContext(), { _, hour, minute ->
                val pickedDateTime = Calendar.getInstance()
                // The month is zero-based, as DatePickerDialog reports it, so 3 March at 14:05 is
                // set as (year, 2, 3, 14, 5). Seconds and milliseconds keep their getInstance
                // values.
                pickedDateTime.set(year, month, day, hour, minute)
                moveEvent(pickedDateTime.time)
            }, startHour, startMinute, false).show()
        }, startYear, startMonth, startDay).show()
    }

    internal fun moveEvent(date: Date) {
        // The dialog shows the new date at once and is updated again in the callback once the view
        // model's move completes.
        eventDialog?.updateEventDate(date)
        viewModel.move(event, date) { eventDialog?.updateEventDate(date) }
    }

    /**
     * Deletes whichever event was stored last and closes the dialog from the completion callback.
     */
    internal fun deleteEvent() = viewModel.delete(event) { eventDialog?.dismiss() }

    private fun onHabitCheckin(event: ScheduleEvent) {
        this.event = event

        // Each tap moves the habit one step through the cycle Yes to No to Missed to Yes, and any
        // other state is left unchanged.
        when (event.checkedIn) {
            CheckInState.Yes -> {
                this.event.checked_in_as = CheckInState.No.type
                viewModel.checkin(this.event, false)
            }
            CheckInState.No -> {
                this.event.checked_in_as = CheckInState.Missed.type
                viewModel.checkin(this.event, false)
            }
            CheckInState.Missed -> {
                this.event.checked_in_as = CheckInState.Yes.type
                viewModel.checkin(this.event, false)
            }
            else -> { }
        }
    }

    private fun onUpdateProgress(item: ScheduleEventLogbookType) {
        // Only receivers registered with this app's LocalBroadcastManager for the
        // "didSelectTracking" action get the chosen tracking type.
        val intent = Intent("didSelectTracking")
        intent.putExtra("trackingTypeData", item)

        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }
}
