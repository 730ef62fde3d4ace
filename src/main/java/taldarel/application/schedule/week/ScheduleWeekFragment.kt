/*
 * Shows one week of schedule events in a list and turns taps on them into actions on the shared
 * schedule view model. The list adapter and the per-event dialog report selections, check-ins,
 * tracking picks and move requests back here. Each of these callbacks first stores its event in
 * the event field, and the later steps (the date picker, the move, the delete, the dialog's
 * check-in) act on whatever event was stored last. Habit check-ins are cycled locally before
 * saving, while other event types hand check-in straight to the view model.
 */
package taldarel.application.schedule.week

import android.app.DatePickerDialog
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
import com.taldarel.ptd.databinding.FragmentScheduleWeekBinding
import java.util.Calendar
import java.util.Date
import taldarel.application.schedule.ScheduleEventDialogFragment
import taldarel.application.schedule.ScheduleEventHandler
import taldarel.application.schedule.ScheduleViewModel
import taldarel.coordinators.ScheduleCoordinator
import taldarel.model.Attachment
import taldarel.model.AttachmentType
import taldarel.model.CheckInState
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEventLogbookType
import taldarel.model.ScheduleEventType

class ScheduleWeekFragment : Fragment() {
    private val eventClickHandler = ScheduleEventHandler()
    private lateinit var viewModel: ScheduleViewModel
    private lateinit var binding: FragmentScheduleWeekBinding
    private lateinit var adapter: ScheduleWeekAdapter
    private lateinit var scheduleListView: RecyclerView
    private var eventDialog: ScheduleEventDialogFragment? = null
    /**
     * The event currently being acted on. onSelectEvent, onSelectMoveEvent and onHabitCheckin set
     * it, and moveEvent, deleteEvent and the dialog callbacks read it, so one of those setters
     * must run first or reading it throws.
     */
    private lateinit var event: ScheduleEvent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ScheduleCoordinator.scheduleViewModel
        // The handler's loading hooks drive the view model's loading value, which the bound layout
        // can observe.
        eventClickHandler.displayLoading = { viewModel.loading.value = View.VISIBLE }
        eventClickHandler.hideLoading = { viewModel.loading.value = View.GONE }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_schedule_week,
            container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        adapter = ScheduleWeekAdapter(context!!)
        scheduleListView = view!!.findViewById(R.id.schedule_week_list_view)
        scheduleListView.layoutManager = LinearLayoutManager(context)
        scheduleListView.adapter = adapter
        adapter.didSelect = ::onSelectEvent
        // Habit events cycle their check-in state here; every other event type lets
        // viewModel.checkin(it) decide the change.
        adapter.didToggleCheckin = {
            if (it.eventType == ScheduleEventType.Habit) {
                onHabitCheckin(it)
            } else {
                viewModel.checkin(it)
            }
        }
        adapter.didSelectMoveEvent = ::onSelectMoveEvent
    }

    override fun onPause() {
        // Closes the open event dialog so it does not stay up once the fragment is paused.
        eventDialog?.dismiss()
        super.onPause()
    }

    // Opens the item linked to the selected event
    private fun eventSelected(event: ScheduleEvent) {
        // Only four event types open a linked item; any other type does nothing, and the empty
        // second callback to each handler method does nothing either.
        when (event.eventType) {
            ScheduleEventType.Assessment -> {
                eventClickHandler.assessment(
                    event,
                    { viewModel.didSelectAssessment(it) },
                    {}
                )
            }

            ScheduleEventType.FillForm -> {
                eventClickHandler.form(
                    event,
                    { viewModel.didSelectForm(it) },
                    {}
                )
            }

            ScheduleEventType.Program -> {
                eventClickHandler.workout(
                    event,
                    { viewModel.didSelectWorkout(it, event) },
                    {}
                )
            }

            ScheduleEventType.ViewCoaching -> {
                // When the event has no linked item, nothing is opened.
                event.linked_item?.let {
                    if (event.sub_type == AttachmentType.Doc.type) {
                        // Document attachments carry their text in the linked item's "body" entry,
                        // and a missing or non-string body becomes an empty string. Other
                        // attachment types pass the linked item's url instead.
                        val content = it.data?.get("body") as? String
                        viewModel.didSelectAttachment(
                            Attachment(
                                event.title, event.sub_type,
                                null, content ?: ""
                            )
                        )
                    } else {
                        viewModel.didSelectAttachment(
                            Attachment(
                                event.title,
                                event.sub_type, it.url, null
                            )
                        )
                    }
                }
            }

            else -> {}
        }
    }

    private fun pickDateTime() {
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        // The month from Calendar is zero-based (January is 0), and the dialog returns it in the
        // same form, so it goes back into Calendar.set unchanged.
        DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, pickedYear, pickedMonth, pickedDay ->
            // Keeps the current time of day on the chosen date
            val picked = Calendar.getInstance()
            // The hour and minute were read when the picker opened, not when a day is chosen.
            // Seconds and milliseconds keep the values from this getInstance call, because
            // set(year, month, day, hour, minute) leaves them as they are.
            picked.set(pickedYear, pickedMonth, pickedDay, hour, minute)
            moveEvent(picked.time)
        }, year, month, day).show()
    }

    internal fun moveEvent(date: Date) {
        // The open dialog shows the new date at once, and the view model's completion callback
        // sets it again after the move.
        eventDialog?.updateEventDate(date)
        viewModel.move(event, date, { eventDialog?.updateEventDate(date) })
    }

    internal fun deleteEvent() {
        viewModel.delete(event, { eventDialog?.dismiss() })
    }

    private fun onHabitCheckin(event: ScheduleEvent) {
        this.event = event
        // The cycle is Yes to No, No to Missed, and Missed back to Yes. For example, a habit
        // checked in as Yes is saved as No. Any other state is left unchanged and is not saved.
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
            else -> {}
        }
    }

    private fun onUpdateProgress(item: ScheduleEventLogbookType) {
        // Sends the chosen logbook type as a local broadcast under the action "didSelectTracking".
        // Only receivers registered with LocalBroadcastManager for that action get it.
        val intent = Intent("didSelectTracking")
        intent.putExtra("trackingTypeData", item)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    private fun onSelectEvent(event: ScheduleEvent) {
        this.event = event
        // The dialog allows moving only when canMoveEvents is true, and a null value counts as
        // false.
        eventDialog = ScheduleEventDialogFragment(event, viewModel.canMoveEvents.value ?: false,
            ::onSelectEventAction, ::onToggleCheckin, ::onSelectTrackingAction, ::onSelectMoveEvent)
        eventDialog!!.show(activity!!.supportFragmentManager, "dialog")
    }

    private fun onSelectEventAction() {
        eventSelected(event)
    }

    private fun onToggleCheckin(checkin: CheckInState) {
        // Changes the stored event's check-in state in place before passing it to the view model.
        event.checked_in_as = checkin.type
        viewModel.checkin(event, false)
    }

    private fun onSelectTrackingAction(item: ScheduleEventLogbookType) {
        onUpdateProgress(item)
    }

    private fun onSelectMoveEvent(event: ScheduleEvent) {
        this.event = event
        pickDateTime()
    }
}
