/*
 * Runs the dashboard on DashboardCoordinator's shared view model through FragmentDashboardBinding.
 * Items load whenever the view is created, and the unread count is fetched on every resume to
 * relabel the menu. Tapping an event stores it in event and opens a ScheduleEventDialogFragment.
 * That sheet's action, check-in and move callbacks all act on the stored event. Moving picks a
 * date, then a time, and shows the new date at once. A failed move restores the event's own date.
 */
package taldarel.application.dashboard

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.FragmentDashboardBinding
import java.util.Calendar
import java.util.Date
import taldarel.application.schedule.ScheduleEventDialogFragment
import taldarel.application.schedule.ScheduleEventHandler
import taldarel.coordinators.DashboardCoordinator
import taldarel.model.Attachment
import taldarel.model.AttachmentType
import taldarel.model.CheckInState
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEventLogbookType
import taldarel.model.ScheduleEventType
import taldarel.model.UserType
import taldarel.shared.helpers.strServerDateTime
import taldarel.store.UserPreferences

class DashboardFragment : Fragment() {

    private lateinit var viewModel: DashboardViewModel
    private lateinit var binding: FragmentDashboardBinding
    /**
     * Its loading callbacks, set in onCreate, write to the view model, which the binding turns
     * into overlay visibility.
     */
    private val eventClickHandler = ScheduleEventHandler()
    /**
     * Kept so onPause can dismiss the sheet and moveEvent can update its date; it stays null until
     * the first event tap.
     */
    private var eventDialog: ScheduleEventDialogFragment? = null
    /**
     * Set only by onSelectEvent and onSelectMoveEvent; the sheet handlers read it, so calling them
     * before either throws.
     */
    private lateinit var event: ScheduleEvent
    /**
     * Zero until the first count arrives; onCreateOptionsMenu turns it into the Messages label.
     */
    private var unreadCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = DashboardCoordinator.dashboardViewModel
        // The values are View visibility constants because the binding copies loading straight
        // into the overlay's visibility.
        eventClickHandler.displayLoading = { viewModel.loading.value = View.VISIBLE }
        eventClickHandler.hideLoading = { viewModel.loading.value = View.GONE }
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // DataBinderMapperImpl maps this layout to FragmentDashboardBinding, so the result is that
        // class.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_dashboard, container, false)
        // The adapters are set before the binding first runs, since the binding adapters cast them
        binding.list.layoutManager = LinearLayoutManager(context)
        binding.list.adapter = DashboardAdapter(requireContext()).apply {
            didSelect = ::onSelectEvent
            didToggleCheckin = { viewModel.checkin(it) }
            didSelectMoveEvent = ::onSelectMoveEvent
        }
        binding.widgets.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.widgets.adapter = DashboardWidgetsAdapter(requireContext())
        // Binds the observation of the registered LiveData fields to the view's lifecycle, so
        // their changes trigger rebinding only while the view lives.
        binding.lifecycleOwner = viewLifecycleOwner
        // The setter invalidates the binding, so the first bind runs on the next frame rather than
        // here.
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including a return from the back stack, so the dashboard
        // reloads each time.
        userUpdated()
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.app_name)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(false)
        // A failed fetch counts as 0. invalidateOptionsMenu rebuilds the menu, so a count of 3
        // shows "Messages (3)".
        viewModel.fetchUnreadMsgCount { result ->
            unreadCount = result.getOrDefault(0)
            // activity is null once detached, and then the refresh is skipped.
            activity?.invalidateOptionsMenu()
        }
    }

    override fun onPause() {
        // The sheet holds callbacks into this fragment, so it is closed rather than left open
        // across a pause.
        eventDialog?.dismiss()
        super.onPause()
    }

    /**
     * Reloads the dashboard for the signed-in user or the client now viewed.
     */
    fun userUpdated() {
        viewModel.fetchItems { result ->
            result.onFailure {
                // Only a failure whose message is exactly "logout" signs out; any other failure is
                // ignored here.
                if (it.message == "logout") viewModel.didSelectLogout()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Ids 11 to 14 keep clear of MainActivity's 1 to 4, since both add to the same menu.
        menu.add(Menu.NONE, MENU_MESSAGES, Menu.NONE, if (unreadCount > 0) "Messages ($unreadCount)" else "Messages")
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings")
        menu.add(Menu.NONE, MENU_TRAINER_PROFILE, Menu.NONE, "Trainer profile")
        // The user type is read on each rebuild, so only trainers get Select client.
        if (UserPreferences().userType == UserType.trainer) {
            menu.add(Menu.NONE, MENU_CLIENT_SELECT, Menu.NONE, "Select client")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val prefs = UserPreferences()
        val trainer = prefs.userType == UserType.trainer
        when (item.itemId) {
            MENU_MESSAGES -> viewModel.didSelectMessenger(trainer)
            // A trainer viewing as a client sees the client's settings
            MENU_SETTINGS -> viewModel.didSelectSettings(trainer && prefs.trainerViewingAsClient == null)
            // An empty string is passed while the bio has not loaded.
            MENU_TRAINER_PROFILE -> viewModel.didSelectTrainerProfile(viewModel.trainerBio.value ?: "")
            MENU_CLIENT_SELECT -> viewModel.didSelectClientSelect()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun onSelectEvent(event: ScheduleEvent) {
        this.event = event
        // canMoveEvents is passed as its value at open time, false if unset, so later changes do
        // not reach an open sheet.
        eventDialog = ScheduleEventDialogFragment(
            event,
            viewModel.canMoveEvents.value ?: false,
            ::onSelectEventAction,
            ::onToggleCheckin,
            ::onSelectTrackingAction,
            ::onSelectMoveEvent
        ).also {
            it.show(parentFragmentManager, "dialog")
        }
    }

    // Opens the item linked to the selected event
    private fun onSelectEventAction() {
        // Only these four event types open anything; the rest do nothing.
        when (event.eventType) {
            ScheduleEventType.Assessment -> eventClickHandler.assessment(event, { viewModel.didSelectAssessment(it) }, {})
            ScheduleEventType.FillForm -> eventClickHandler.form(event, { viewModel.didSelectForm(it) }, {})
            ScheduleEventType.Program -> eventClickHandler.workout(event, { viewModel.didSelectWorkout(it, event) }, {})
            // Nothing opens without a linked item. A Doc whose body is missing or not a string
            // shows empty text.
            ScheduleEventType.ViewCoaching -> event.linked_item?.let {
                // Doc attachments carry their text in the linked item's "body"; others its url
                viewModel.didSelectAttachment(
                    if (event.sub_type == AttachmentType.Doc.type)
                        Attachment(event.title, event.sub_type, null, it.data?.get("body") as? String ?: "")
                    else
                        Attachment(event.title, event.sub_type, it.url, null)
                )
            }
            else -> {}
        }
    }

    private fun onToggleCheckin(checkin: CheckInState) {
        // The stored event is changed locally before the view model sends it.
        event.checked_in_as = checkin.type
        viewModel.checkin(event, false)
    }

    private fun onSelectTrackingAction(item: ScheduleEventLogbookType) {
        // Receivers elsewhere must use the same action and extra key strings.
        val intent = Intent("didSelectTracking")
        intent.putExtra("trackingTypeData", item)
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)
    }

    private fun onSelectMoveEvent(event: ScheduleEvent) {
        this.event = event
        // Both pickers start at the current date and time, not at the event's.
        val now = Calendar.getInstance()
        // The date first, then the time
        DatePickerDialog(requireContext(), { _, year, month, day ->
            TimePickerDialog(requireContext(), { _, hour, minute ->
                val picked = Calendar.getInstance()
                // The date picker's month is zero-based like Calendar's, so it passes straight
                // through. Seconds and milliseconds keep the values of the moment picked was
                // created.
                picked.set(year, month, day, hour, minute)
                moveEvent(picked.time)
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun moveEvent(date: Date) {
        // The sheet shows the new date before the server answers.
        eventDialog?.updateEventDate(date)
        // A refused move moved nothing, so the sheet shows the event's own date again
        viewModel.move(event, date) { result ->
            result.onFailure {
                // If the event's date yields null here, the sheet keeps the picked date.
                event.date.strServerDateTime()?.let { eventDialog?.updateEventDate(it) }
            }
        }
    }

    companion object {
        private const val MENU_MESSAGES = 11
        private const val MENU_SETTINGS = 12
        private const val MENU_TRAINER_PROFILE = 13
        private const val MENU_CLIENT_SELECT = 14

        @JvmStatic
        fun newInstance() = DashboardFragment().apply {
            arguments = Bundle()
        }
    }
}
