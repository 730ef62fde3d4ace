/*
 * Robolectric tests of the dashboard as seen by the signed-in client. They cover today's events,
 * the progress text and widgets, and check-ins stored by the test server. They also cover sign-out
 * when a trainer's chosen client is unknown, and the unread count on the messages item. Finally
 * they cover moving and deleting events by swipe, by the date picker and through the view model.
 * Rows come from dashboardList. tap and swipe build touch events by hand, so the events pass
 * through real dispatch and interception.
 */
package taldarel

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taldarel.coordinators.DashboardCoordinator
import taldarel.model.User
import taldarel.server.Scenario
import taldarel.shared.helpers.strServerDateTime
import taldarel.store.JWTToken
import taldarel.store.UserPreferences

@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {

    private fun row(activity: MainActivity, index: Int): View = dashboardList(activity).getChildAt(index)

    @Test fun startShowsTodaysEventsProgressAndPies() {
        val activity = launch()
        assertEquals("Leg day", row(activity, 0).findViewById<TextView>(R.id.schedule_item_title).text)
        assertEquals("1 of 6 completed", activity.findViewById<TextView>(R.id.dashboard_progress).text)
        val widgets = activity.findViewById<RecyclerView>(R.id.dashboard_widgets)
        assertEquals(View.VISIBLE, widgets.visibility)
        assertEquals(6, widgets.adapter!!.itemCount)
    }

    @Test fun checkinTappedOnRowIsStoredByServer() {
        val activity = launch()
        row(activity, 1).findViewById<View>(R.id.checkin_btn).performClick()
        // The event at index 1 is the one on the tapped row, and the test waits until the server
        // marks it checked in.
        val assessment = server.events.getValue(Scenario.CLIENT)[1]
        idleUntil { assessment.checked_in_as == "yes" }

        // Refused, as the server no longer has it: the row goes back and is no longer saving
        server.events.getValue(Scenario.CLIENT).removeAt(2)
        row(activity, 2).findViewById<View>(R.id.checkin_btn).performClick()
        // The view model's copy of row 2 is watched: saving clears once the refusal returns, and
        // checked_in_as reads missed.
        val shown = DashboardCoordinator.dashboardViewModel.events.value!![2]
        idleUntil { !shown.saving }
        assertEquals("missed", shown.checked_in_as)
    }

    @Test fun clientNotFoundForTrainerLogsOut() {
        Scenario.signIn(server, Scenario.TRAINER)
        // The server knows no user 99, so loading the dashboard for this client fails.
        UserPreferences().trainerViewingAsClient = User(99, "Nobody", null, null)
        val activity = launch(rows = null)
        idleUntil { activity.isFinishing }
        // Signing out clears both the stored user type and the token.
        assertNull(UserPreferences().userType)
        assertNull(JWTToken(activity).token)
        // A reload the server refuses (signed out now) hides the loading overlay too
        DashboardCoordinator.dashboardViewModel.reload()
        idleUntil { loaded(DashboardCoordinator.dashboardViewModel.loading) }
    }

    @Test fun unreadCountShowsOnMessagesItem() {
        val activity = launch()
        // The item's title gains the unread count once it loads, so the test polls for it.
        idleUntil { shadowOf(activity).optionsMenu.findItem(11)?.title == "Messages (2)" }
    }

    @Test fun swipeLeftMovesEventDeleteRemovesOneAndRefusedMoveUnblocks() {
        val activity = launch()
        val workout = server.events.getValue(Scenario.CLIENT)[0]
        // A swipe of -0.6 of the width is to the left and past the 0.35 threshold, so the release
        // fires the left-swipe action, which leads to the date and time picker.
        swipe(row(activity, 0), -0.6f)
        val tomorrow = Scenario.today(8, 1)
        pickDateTime(tomorrow, 8, 30)
        // The moved event leaves today's list, which drops to five rows.
        idleUntil { dashboardList(activity).adapter!!.itemCount == 5 }
        val moved = server.event(workout.id)!!.date.strServerDateTime()!!
        assertEquals(listOf(tomorrow.date, 8, 30), listOf(moved.date, moved.hours, moved.minutes))

        // Both report back once the server has taken the change
        val assessment = server.events.getValue(Scenario.CLIENT)[1]
        var moveResult: Result<Boolean>? = null
        DashboardCoordinator.dashboardViewModel.move(assessment, Scenario.today(10)) { moveResult = it }
        idleUntil { moveResult?.isSuccess == true }
        var deleted: Result<Boolean>? = null
        DashboardCoordinator.dashboardViewModel.delete(assessment) { deleted = it }
        // The delete also takes the row off the list, which drops from five to four.
        idleUntil { deleted?.isSuccess == true && dashboardList(activity).adapter!!.itemCount == 4 }
        assertNull(server.event(assessment.id))

        // Moved from the sheet after the server removed it: refused, so nothing moves or stays blocked
        row(activity, 0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        val sheetDate = sheet.requireView().findViewById<TextView>(R.id.event_date)
        val shownDate = sheetDate.text.toString()
        // The form is removed on the server only, so the open sheet still shows it and the move
        // that follows is refused.
        val form = server.events.getValue(Scenario.CLIENT).first { it.title == "Health questionnaire" }
        server.events.getValue(Scenario.CLIENT).remove(form)
        sheet.requireView().findViewById<View>(R.id.event_date_edit).performClick()
        pickDateTime(tomorrow, 9, 0)
        idleUntil { loaded(DashboardCoordinator.dashboardViewModel.loading) }
        // The sheet's date text is unchanged after the refusal.
        assertEquals(shownDate, sheetDate.text.toString())
        assertNull(server.event(form.id))
        sheet.dismiss()
        // The tap reaches the second row only if nothing left over from the refused move covers
        // it, and a new sheet appearing shows that nothing does.
        tap(activity, row(activity, 1))
        idleUntil { activity.supportFragmentManager.findFragmentByTag("dialog").let { it != null && it !== sheet } }
    }

    /** A tap through the window, so whatever lies over the view gets it first. */
    private fun tap(activity: MainActivity, view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Each event is placed at the view's centre in window coordinates and given to the
            // decor view, so hit testing picks the topmost view there.
            activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun swipe(view: View, fraction: Float) {
        val time = SystemClock.uptimeMillis()
        val y = view.height / 2f
        val x = view.width / 2f
        // The gesture is DOWN at the centre, a move to half the distance, a move to the full
        // distance, then UP there. The first move passes the slop so a drag can begin. For
        // example, -0.6 on a 1000 px row ends 600 px left of the start.
        for ((action, dx) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to fraction * view.width / 2,
                MotionEvent.ACTION_MOVE to fraction * view.width, MotionEvent.ACTION_UP to fraction * view.width)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x + dx, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
