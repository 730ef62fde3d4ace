/*
 * Wraps one schedule entry whose type, sub_type and checked_in_as arrive as raw string codes, and
 * turns each code into a typed value through computed getters that re-read the fields on every
 * access. The display getters (icon, heading, subheading and both action labels) are built on
 * those typed values. Because checked_in_as is a var, toggleCheckin changes it in place, and every
 * check-in getter reflects the change on its next read.
 */
package taldarel.model

import com.taldarel.ptd.R

import java.io.Serializable

import taldarel.shared.helpers.longTime
import taldarel.shared.helpers.strServerDateTime

/**
 * Being a data class, equals and hashCode include the mutable checked_in_as and saving, so an
 * instance compares differently after toggleCheckin or after saving is set.
 */
data class ScheduleEvent(
    val id: Int,
    val date: String,
    var checked_in_as: String,
    val note: String,
    val title: String,
    val type: String,
    val sub_type: String,
    val linked_item: ScheduleEventLinkedItem?,
    var saving: Boolean = false
) : Serializable {

    /**
     * Any unrecognised type code falls back to Event, so eventType always yields a value.
     */
    val eventType: ScheduleEventType get() =
        when (type) {
            ScheduleEventType.Program.type -> ScheduleEventType.Program
            ScheduleEventType.Assessment.type -> ScheduleEventType.Assessment
            ScheduleEventType.FillForm.type -> ScheduleEventType.FillForm
            ScheduleEventType.ViewCoaching.type -> ScheduleEventType.ViewCoaching
            ScheduleEventType.UpdateProgress.type -> ScheduleEventType.UpdateProgress
            ScheduleEventType.Habit.type -> ScheduleEventType.Habit
            ScheduleEventType.Client.type -> ScheduleEventType.Client
            ScheduleEventType.Event.type -> ScheduleEventType.Event
            ScheduleEventType.Other.type -> ScheduleEventType.Other
            else -> ScheduleEventType.Event
        }

    // sub_type holds a comma-separated list; more than one entry means a combined logbook
    val logbookType: ScheduleEventLogbookType? get() {
        // An empty sub_type still splits into one empty entry, which reaches the else branch and
        // gives null; "a,b" gives Multiple.
        val types = sub_type.split(",")
        if (types.size > 1) return ScheduleEventLogbookType.Multiple
        if (types.size != 1) return null
        return when (types.first()) {
            ScheduleEventLogbookType.Adherence.type -> ScheduleEventLogbookType.Adherence
            ScheduleEventLogbookType.FoodDiary.type -> ScheduleEventLogbookType.FoodDiary
            ScheduleEventLogbookType.ProgressPhoto.type -> ScheduleEventLogbookType.ProgressPhoto
            ScheduleEventLogbookType.ResultsTracking.type -> ScheduleEventLogbookType.ResultsTracking
            else -> null
        }
    }

    /**
     * Compares the whole sub_type string, so a comma-separated list never matches and yields null.
     */
    val coachingType: AttachmentType? get() =
        when (sub_type) {
            AttachmentType.Pdf.type -> AttachmentType.Pdf
            AttachmentType.Doc.type -> AttachmentType.Doc
            AttachmentType.Video.type -> AttachmentType.Video
            AttachmentType.Spreadsheet.type -> AttachmentType.Spreadsheet
            else -> null
        }

    /**
     * The starting value is kept only for an eventType not named in the when below.
     */
    val icon: Int get() {
        var id = R.drawable.icon_logbook

        when (eventType) {
            ScheduleEventType.Program -> id = R.drawable.icon_workout
            ScheduleEventType.Assessment -> id = R.drawable.icon_assessment
            ScheduleEventType.FillForm -> id = R.drawable.icon_form
            ScheduleEventType.Habit -> id = R.drawable.icon_habits
            ScheduleEventType.ViewCoaching -> id = when (coachingType) {
                AttachmentType.Pdf -> R.drawable.icon_pdf
                AttachmentType.Doc -> R.drawable.icon_text
                AttachmentType.Video -> R.drawable.icon_event_video
                AttachmentType.Spreadsheet -> R.drawable.icon_spreadsheet
                else -> R.drawable.icon_coaching
            }
            // Multiple or an unknown logbook type falls back to the generic logbook icon.
            ScheduleEventType.UpdateProgress -> id = when (logbookType) {
                ScheduleEventLogbookType.Adherence -> R.drawable.icon_meal_adherence
                ScheduleEventLogbookType.FoodDiary -> R.drawable.icon_food_diary
                ScheduleEventLogbookType.ProgressPhoto -> R.drawable.icon_progress_photos
                ScheduleEventLogbookType.ResultsTracking -> R.drawable.icon_tracking
                else -> R.drawable.icon_logbook
            }
            ScheduleEventType.Event, ScheduleEventType.Other, ScheduleEventType.Client -> id = R.drawable.icon_event
        }

        return id
    }

    val heading: String get() {
        return when (eventType) {
            // Uses the linked item's title_2 when both exist, otherwise the event's own title.
            ScheduleEventType.Program -> linked_item?.title_2 ?: title
            else -> title
        }
    }

    val subheading: String get() {
        // Formats the server date string into a time; the safe call leaves d null when parsing
        // returns null.
        val d = date.strServerDateTime()?.longTime()
        return when (eventType) {
            ScheduleEventType.Program -> d +" - "+ "Workout"
            // capitalize upper-cases only the first character, so sub_type "video" gives "<time> -
            // Guides (Video)".
            ScheduleEventType.ViewCoaching -> d +" - Guides ("+ sub_type.capitalize()+ ")"
            ScheduleEventType.FillForm -> d +" - Form"
            // A single known logbook type shows its raw code, while Multiple or an unmatched
            // sub_type both give "<time> - Logbook".
            ScheduleEventType.UpdateProgress -> logbookType?.let {
                when (it) {
                    ScheduleEventLogbookType.Multiple -> "$d - Logbook"
                    else -> "$d - ${it.type}"
                }
            } ?: "$d - Logbook"
            else -> "$d - "+ eventType.type
        }
    }

    val actionButtonLabel: String get() {
        return when (eventType) {
            ScheduleEventType.Program -> "View workout"
            // Only Yes gives the review label; No and Missed both ask the user to complete.
            ScheduleEventType.Assessment -> if (checkedIn == CheckInState.Yes) "Review assessment" else "Complete assessment"
            ScheduleEventType.FillForm -> if (checkedIn == CheckInState.Yes) "View completed form" else "Complete form"
            ScheduleEventType.ViewCoaching -> when (coachingType) {
                AttachmentType.Pdf,
                AttachmentType.Doc -> "View document"
                AttachmentType.Video -> "Watch video"
                AttachmentType.Spreadsheet -> "View spreadsheet"
                else -> ""
            }
            else -> ""
        }
    }
    
    /**
     * Labels a button for a single logbook type, but the reviewed-or-add choice uses the event's
     * own check-in state, so every item in a combined logbook shares it. Multiple gives an empty
     * label.
     */
    fun actionButtonLabel(logbookItem: ScheduleEventLogbookType): String {
        return when (logbookItem) {
            ScheduleEventLogbookType.ProgressPhoto -> if (checkedIn == CheckInState.Yes) "Review progress photos" else "Add progress photos"
            ScheduleEventLogbookType.ResultsTracking -> if (checkedIn == CheckInState.Yes) "Review results data" else "Add results data"
            ScheduleEventLogbookType.Adherence -> "View adherence chart"
            ScheduleEventLogbookType.FoodDiary -> "View food diary"
            else -> ""
        }
    }

    /**
     * Any unrecognised code, including an empty string, is treated as Missed.
     */
    val checkedIn: CheckInState get() {
        return when (checked_in_as) {
            CheckInState.Yes.type -> CheckInState.Yes
            CheckInState.No.type -> CheckInState.No
            CheckInState.Missed.type -> CheckInState.Missed
            else -> CheckInState.Missed
        }
    }

    val checkedInIcon: Int get() {
        return when (checkedIn) {
            CheckInState.Yes -> R.drawable.checkin_on
            CheckInState.No -> R.drawable.checkin_no
            CheckInState.Missed -> R.drawable.checkin_off
        }
    }

    /**
     * No counts as complete, the same as Yes; only Missed does not.
     */
    val isComplete: Boolean get() {
        return when (checkedIn) {
            CheckInState.Yes, CheckInState.No -> true
            CheckInState.Missed -> false
        }
    }

    /**
     * Yes becomes Missed, and No or Missed become Yes, so toggling never produces No. Only the
     * string code is written, and checkedIn derives its new state from it.
     */
    fun toggleCheckin() {
        if (this.checkedIn == CheckInState.Yes) {
            this.checked_in_as = CheckInState.Missed.type
        } else {
            this.checked_in_as = CheckInState.Yes.type
        }
    }

}
