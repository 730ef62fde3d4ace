package taldarel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import taldarel.model.CheckInState
import taldarel.model.ScheduleEvent
import taldarel.model.ScheduleEventLinkedItem
import taldarel.model.ScheduleEventLogbookType
import taldarel.model.ScheduleEventType
import taldarel.model.TrackingMenuItem
import taldarel.shared.helpers.serverDateTime
import taldarel.server.Scenario

class ScheduleEventRulesTest {

    private fun event(type: String, subType: String = "", checkedIn: String = "missed", linked: ScheduleEventLinkedItem? = null) =
        ScheduleEvent(1, Scenario.today(14).serverDateTime(), checkedIn, "", "Title", type, subType, linked)

    @Test fun typesAndLogbookTypes() {
        assertEquals(ScheduleEventType.Event, event("Unknown").eventType)
        assertEquals(ScheduleEventType.FillForm, event("Form").eventType)
        assertEquals(ScheduleEventLogbookType.Multiple, event("Logbook", "a,b").logbookType)
        assertEquals(ScheduleEventLogbookType.FoodDiary, event("Logbook", "Food Diary").logbookType)
        assertNull(event("Logbook", "Food diary").logbookType)
    }

    @Test fun headingsSubheadingsAndLabels() {
        assertEquals("Leg day", event("Program", linked = ScheduleEventLinkedItem(1, "Leg day", null, null)).heading)
        assertEquals("Title", event("Program", linked = ScheduleEventLinkedItem(1, null, null, null)).heading)
        assertEquals("2:00 PM - Workout", event("Program").subheading)
        assertEquals("2:00 PM - Guides (Pdf)", event("Coaching", "pdf").subheading)
        assertEquals("2:00 PM - Food Diary", event("Logbook", "Food Diary").subheading)
        assertEquals("2:00 PM - Logbook", event("Logbook", "Food Diary,Progress Photos").subheading)
        assertEquals("2:00 PM - Habit", event("Habit").subheading)
        assertEquals("Complete assessment", event("Assessment").actionButtonLabel)
        assertEquals("Review assessment", event("Assessment", checkedIn = "yes").actionButtonLabel)
        assertEquals("", event("Coaching", "pdf,doc").actionButtonLabel)
        assertEquals("Add progress photos", event("Logbook").actionButtonLabel(ScheduleEventLogbookType.ProgressPhoto))
    }

    @Test fun checkinStatesToggleAndCompletion() {
        assertEquals(CheckInState.Missed, event("Habit", checkedIn = "").checkedIn)
        assertTrue(event("Habit", checkedIn = "no").isComplete)
        assertFalse(event("Habit").isComplete)
        val skipped = event("Habit", checkedIn = "no")
        skipped.toggleCheckin()
        assertEquals("yes", skipped.checked_in_as)
        skipped.toggleCheckin()
        assertEquals("missed", skipped.checked_in_as)
    }

    @Test fun trackingItemForType() {
        assertEquals(TrackingMenuItem.AdherenceChart, TrackingMenuItem.itemForType(ScheduleEventLogbookType.Adherence.type))
        assertEquals(TrackingMenuItem.ResultTracking, TrackingMenuItem.itemForType(ScheduleEventLogbookType.ResultsTracking.type))
        assertEquals(TrackingMenuItem.Habits, TrackingMenuItem.itemForType("Forms"))
    }
}
