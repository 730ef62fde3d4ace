/*
 * Shows one schedule event in a bottom sheet and turns taps into caller callbacks. onViewCreated
 * binds the views, wires the button listeners, and fills in the heading, date, notes and icon. For
 * progress events it parses the comma-separated sub_type into trackingItems, and each position in
 * that list is served by the action button at the same position. Check-in taps pass the target
 * CheckInState to the callback and then call updateViewState, which re-reads the event's checkedIn
 * and isComplete. The restyled sheet therefore reflects whatever the callback has done to the
 * event. After the first layout, the sheet is expanded and grown so that long content fits the
 * visible window.
 */
package taldarel.application.schedule

import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.taldarel.ptd.R

import java.util.Date

import taldarel.model.CheckInState
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEventLogbookType
import taldarel.model.ScheduleEventType
import taldarel.shared.helpers.longDateTime
import taldarel.shared.helpers.strServerDateTime

/**
 * The caller provides the event and the callbacks. onSelectEventAction is fired only by the first
 * action button on non-progress events. onToggleCheckin gets the requested new state.
 * onSelectTrackingAction gets the tracking type of the tapped button. onSelectMoveEvent is
 * reachable only when canMoveEvents is true.
 */
class ScheduleEventDialogFragment(
    private val event: ScheduleEvent,
    private val canMoveEvents: Boolean,
    private val onSelectEventAction: () -> Unit,
    private val onToggleCheckin: (CheckInState) -> Unit,
    private val onSelectTrackingAction: (ScheduleEventLogbookType) -> Unit,
    private val onSelectMoveEvent: (event: ScheduleEvent) -> Unit,

) : BottomSheetDialogFragment() {

    private lateinit var eventHeading: TextView
    private lateinit var eventDate: TextView
    private lateinit var eventDateEdit: Button
    private lateinit var eventNotes: TextView
    private lateinit var checkinBtn: RelativeLayout
    private lateinit var iconBg: ConstraintLayout
    private lateinit var iconImage: ImageView
    private lateinit var habitCompleteBtn: Button
    private lateinit var habitSkipBtn: Button
    private lateinit var actionBtn1: Button
    private lateinit var actionBtn2: Button
    private lateinit var actionBtn3: Button
    private lateinit var actionBtn4: Button
    /**
     * The order matters: button i serves trackingItems[i], so progress events can expose at most
     * four tracking actions.
     */
    private lateinit var actionBtns: List<Button>
    private lateinit var habitBtns: LinearLayout

    /**
     * This is filled only for UpdateProgress events, in the order the recognised subtypes appear
     * in sub_type. It is read later, when a button is clicked.
     */
    private var trackingItems: MutableList<ScheduleEventLogbookType> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog is built for this
        // fragment.
        setStyle(STYLE_NORMAL, R.style.SheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_schedule_event_dialog, container, false)
    }

    /**
     * Every lateinit view must be bound before actionButtonSetup or updateViewState touches it,
     * otherwise the first access throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        eventHeading = requireView().findViewById(R.id.event_title)
        eventDate = requireView().findViewById(R.id.event_date)
        eventDateEdit = requireView().findViewById(R.id.event_date_edit)
        eventNotes = requireView().findViewById(R.id.event_notes)
        iconBg = requireView().findViewById(R.id.icon_bg)
        iconImage = requireView().findViewById(R.id.icon)
        checkinBtn = requireView().findViewById(R.id.checkin_btn)
        habitBtns = requireView().findViewById(R.id.habit_btns)
        habitCompleteBtn = requireView().findViewById(R.id.habit_complete_btn)
        habitSkipBtn = requireView().findViewById(R.id.habit_skip_btn)
        actionBtn1 = requireView().findViewById(R.id.action_btn_1)
        actionBtn2 = requireView().findViewById(R.id.action_btn_2)
        actionBtn3 = requireView().findViewById(R.id.action_btn_3)
        actionBtn4 = requireView().findViewById(R.id.action_btn_4)
        actionBtns = listOf(actionBtn1, actionBtn2, actionBtn3, actionBtn4)

        // The listeners only read trackingItems when clicked, so wiring them before the list is
        // built is fine.
        actionButtonSetup()

        eventHeading.text = event.heading
        val date = event.date.strServerDateTime()
        // If the stored date string cannot be parsed (null result), the raw string is shown
        // instead of a formatted date.
        eventDate.text = date?.longDateTime() ?: event.date
        eventNotes.text = event.note
        iconImage.setImageDrawable(AppCompatResources.getDrawable(requireContext(), event.icon))


        // All action buttons start hidden, and the branches below reveal only the ones the event
        // type needs.
        for (actionBtn in actionBtns) {
            actionBtn.visibility = View.GONE
        }
        if (event.eventType == ScheduleEventType.UpdateProgress) {
            // Tokens are compared exactly, without trimming, so a token with a surrounding space
            // matches nothing and is dropped. Unrecognised tokens are skipped, and a repeated
            // token adds the same type twice.
            val subTypes = event.sub_type.split(",")
            trackingItems = mutableListOf()
            for (subType in subTypes) {
                if (subType == ScheduleEventLogbookType.Adherence.type) {
                    trackingItems.add(ScheduleEventLogbookType.Adherence)
                }
                else if (subType == ScheduleEventLogbookType.FoodDiary.type) {
                    trackingItems.add(ScheduleEventLogbookType.FoodDiary)
                }
                else if (subType == ScheduleEventLogbookType.ProgressPhoto.type) {
                    trackingItems.add(ScheduleEventLogbookType.ProgressPhoto)
                }
                else if (subType == ScheduleEventLogbookType.ResultsTracking.type) {
                    trackingItems.add(ScheduleEventLogbookType.ResultsTracking)
                }
            }
            // This relies on there being no more than four recognised subtypes, since actionBtns
            // has four entries. With "a,b,c" all recognised, buttons 1 to 3 show and button 4
            // stays hidden.
            for ((index, trackingItem) in trackingItems.withIndex()) {
                val actionBtn = actionBtns[index]
                actionBtn.visibility = View.VISIBLE
                actionBtn.text = event.actionButtonLabel(trackingItem)
            }

        }
        else if (listOf(ScheduleEventType.Assessment, ScheduleEventType.FillForm, ScheduleEventType.Program, ScheduleEventType.ViewCoaching).contains(event.eventType)) {
            actionBtn1.visibility = View.VISIBLE
            actionBtn1.text = event.actionButtonLabel
        }

        // The date edit button only reports the event to the caller. The caller can refresh the
        // text afterwards through updateEventDate.
        if (canMoveEvents) {
            eventDateEdit.visibility = View.VISIBLE
            eventDateEdit.setOnClickListener {
                onSelectMoveEvent(event)
            }
        }
        else {
            eventDateEdit.visibility = View.GONE
        }

        // Yes goes to Missed, and both No and Missed go to Yes. A second tap therefore undoes a
        // completion rather than recording a skip.
        checkinBtn.setOnClickListener {
            if (event.checkedIn == CheckInState.Yes) {
                onToggleCheckin(CheckInState.Missed)
            }
            else {
                onToggleCheckin(CheckInState.Yes)
            }
            updateViewState()
        }
        // This is the habit-layout counterpart of the check-in button, with the same Yes/Missed
        // toggle.
        habitCompleteBtn.setOnClickListener {
            if (event.checkedIn == CheckInState.Yes) {
                onToggleCheckin(CheckInState.Missed)
            }
            else {
                onToggleCheckin(CheckInState.Yes)
            }
            updateViewState()
        }
        // No goes to Missed, and anything else goes to No. Tapping Skip when it is already
        // selected clears the choice.
        habitSkipBtn.setOnClickListener {
            if (event.checkedIn == CheckInState.No) {
                onToggleCheckin(CheckInState.Missed)
            }
            else {
                onToggleCheckin(CheckInState.No)
            }
            updateViewState()
        }
        // This is the initial render. Later calls come from the check-in listeners.
        updateViewState()

        val root = view as ConstraintLayout
        // The decor view is captured here, and the layout callback checks it for null before
        // measuring.
        val decorView = dialog?.window?.decorView

        // After the first layout, expand the sheet and grow the dialog so the scroll content fits the visible window
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the resize run once; otherwise setting
                // minHeight would trigger another layout and re-enter this code.
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)

                val bottomSheetDialog = dialog as BottomSheetDialog
                // This relies on the Material bottom sheet container id, and the !! throws if that
                // view is absent.
                val bottomSheet: FrameLayout = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet)!!
                val behavior = BottomSheetBehavior.from(bottomSheet)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED

                val scrollView = view.findViewById<NestedScrollView>(R.id.modal_scroll)
                val padding = scrollView.paddingTop + scrollView.paddingBottom
                val scrollInnerSpace = scrollView.height - padding
                val scrollChild = scrollView.getChildAt(0)

                // When the content already fits inside the scroll view's padded area, the sheet is
                // left at its current size.
                if (scrollChild.height <= scrollInnerSpace) {
                    return
                }

                val rect = Rect()
                if (decorView != null) {
                    decorView.getWindowVisibleDisplayFrame(rect)
                    val decorPadding = decorView.paddingTop + decorView.paddingBottom
                    // The cap is the visible window height minus the decor view's padding and the
                    // scroll view's own padding.
                    val max = rect.height() - decorPadding - padding

                    val diff = scrollChild.height - scrollInnerSpace
                    // For example, with a child of 900, a scroll height of 600 and padding of 40,
                    // the inner space is 560 and diff is 340. A root of 700 then asks for 1040,
                    // but with max 800 it gets 800 and the scroll view handles the rest.
                    root.minHeight = minOf(max, root.height + diff)
                }
            }
        })

        val closeBtn = requireView().findViewById<Button>(R.id.close)
        closeBtn.setOnClickListener {
            dismiss()
        }
    }

    /**
     * This method is safe to call repeatedly because every branch sets both states of each
     * property it touches. It styles the sheet purely from the event's current fields.
     */
    private fun updateViewState() {

        // Habit events swap the single check-in button for the complete/skip pair.
        checkinBtn.visibility = if (event.eventType == ScheduleEventType.Habit) View.GONE else View.VISIBLE
        habitBtns.visibility = if (event.eventType == ScheduleEventType.Habit) View.VISIBLE else View.GONE

        if (event.eventType == ScheduleEventType.Habit) {
            // Action buttons are hidden for habits even if onViewCreated showed one.
            for (actionBtn in actionBtns) {
                actionBtn.visibility = View.GONE
            }
            // Yes fills the complete button and No fills the skip button. Missed leaves both
            // outlined, so neither choice looks selected.
            when(event.checkedIn) {
                CheckInState.Yes -> {
                    habitSkipBtn.setTextColor(requireContext().getColor(R.color.colorAccent))
                    habitCompleteBtn.setTextColor(requireContext().getColor(R.color.white))

                    habitSkipBtn.setBackgroundResource(R.drawable.event_modal_action_btn)
                    habitCompleteBtn.setBackgroundResource(R.drawable.event_modal_complete_btn)
                }
                CheckInState.No -> {
                    habitSkipBtn.setTextColor(requireContext().getColor(R.color.white))
                    habitCompleteBtn.setTextColor(requireContext().getColor(R.color.colorAccent))

                    habitSkipBtn.setBackgroundResource(R.drawable.event_modal_complete_btn)
                    habitCompleteBtn.setBackgroundResource(R.drawable.event_modal_action_btn)
                }
                CheckInState.Missed -> {
                    habitSkipBtn.setTextColor(requireContext().getColor(R.color.colorAccent))
                    habitCompleteBtn.setTextColor(requireContext().getColor(R.color.colorAccent))

                    habitSkipBtn.setBackgroundResource(R.drawable.event_modal_action_btn)
                    habitCompleteBtn.setBackgroundResource(R.drawable.event_modal_action_btn)
                }
            }
        }

        // The grey, struck-through look follows isComplete, which this code reads separately from
        // checkedIn.
        if (event.isComplete) {
            iconImage.setColorFilter(requireContext().getColor(R.color.colorCoolGrey))
            iconBg.setBackgroundResource(R.drawable.circle_light_grey)
            iconBg.alpha = 1.0f
            // The bitwise or adds the strike-through flag and the and with inv removes it, leaving
            // the other paint flags untouched.
            eventHeading.paintFlags = eventHeading.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            eventHeading.text = event.heading
            eventHeading.setTextColor(eventHeading.context.getColor(R.color.colorCoolGrey))
            eventDate.setTextColor(eventDate.context.getColor(R.color.colorCoolGrey))
            eventDateEdit.setTextColor(eventDateEdit.context.getColor(R.color.colorCoolGrey))
            // The label and tick are looked up by id on every call rather than kept in fields.
            val checkinText = requireView().findViewById<TextView>(R.id.checkin_btn_text)
            checkinText.text = "Completed"
            val checkinTick = requireView().findViewById<ImageView>(R.id.checkin_btn_tick)
            checkinTick.visibility = View.VISIBLE
        }
        else {
            iconImage.setColorFilter(requireContext().getColor(R.color.colorPrimary))
            iconBg.setBackgroundResource(R.drawable.circle_primary)
            iconBg.alpha = 0.15f
            eventHeading.paintFlags = eventHeading.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            eventHeading.text = event.heading
            eventHeading.setTextColor(eventHeading.context.getColor(R.color.colorCharcoal))
            eventDate.setTextColor(eventDate.context.getColor(R.color.colorCharcoal))
            eventDateEdit.setTextColor(eventDateEdit.context.getColor(R.color.colorAccent))
            val checkinText = requireView().findViewById<TextView>(R.id.checkin_btn_text)
            checkinText.text = "Mark as complete"
            val checkinTick = requireView().findViewById<ImageView>(R.id.checkin_btn_tick)
            checkinTick.visibility = View.GONE
        }
    }

    /**
     * Only the first button has an action outside progress events. Buttons 2 to 4 do nothing for
     * other types, where they stay hidden.
     */
    private fun actionButtonSetup() {
        actionBtn1.setOnClickListener {
            if (event.eventType == ScheduleEventType.UpdateProgress) {
                updateProgressAction(0)
            }
            else {
                onSelectEventAction()
            }
        }
        actionBtn2.setOnClickListener {
            if (event.eventType == ScheduleEventType.UpdateProgress) {
                updateProgressAction(1)
            }
        }
        actionBtn3.setOnClickListener {
            if (event.eventType == ScheduleEventType.UpdateProgress) {
                updateProgressAction(2)
            }
        }
        actionBtn4.setOnClickListener {
            if (event.eventType == ScheduleEventType.UpdateProgress) {
                updateProgressAction(3)
            }
        }
    }

    /**
     * The index is the button's position, so it matches the trackingItems entry that set that
     * button's label. The sheet is dismissed right after the callback.
     */
    private fun updateProgressAction(index: Int) {
        val type = trackingItems[index]
        onSelectTrackingAction(type)
        dismiss()
    }

    /**
     * This can be called from outside, for example after a move, but only once onViewCreated has
     * bound eventDate. It uses the same formatter as the initial date text.
     */
    fun updateEventDate(date: Date) {
        eventDate.text = date.longDateTime()
    }

    /**
     * Each row inflates the item layout and keeps a reference to its single text view.
     */
    inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup) : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_habit_checkin_dialog_item, parent, false)) {
        internal val text: TextView

        init {
            text = itemView.findViewById(R.id.text)
        }
    }

    /**
     * One holder is created per visible row, and the row count equals the size of the list passed
     * in.
     */
    inner class DialogAdapter(private val items: List<ScheduleEventOption>, val didSelect: (ScheduleEventOption) -> Unit) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        }
    }
}
