package taldarel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taldarel.application.schedule.ScheduleEventDialogFragment
import taldarel.application.schedule.week.ScheduleWeekAdapter
import taldarel.coordinators.ScheduleCoordinator
import taldarel.model.ScheduleEventLogbookType
import taldarel.server.PtdServer
import taldarel.server.Scenario
import taldarel.shared.helpers.mediumDate
import taldarel.shared.helpers.shortDate
import taldarel.shared.helpers.strServerDateTime

@RunWith(RobolectricTestRunner::class)
class ScheduleTest : AppTest() {
    private lateinit var activity: MainActivity
    private lateinit var dayList: RecyclerView

    private fun openDay(rows: Int = 6) {
        activity = launch()
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SCHEDULE_DAY)
        shadowOf(Looper.getMainLooper()).idle()
        dayList = activity.findViewById(R.id.schedule_day_list_view)
        idleUntil { loaded(ScheduleCoordinator.scheduleViewModel.loading) && dayList.adapter?.itemCount == rows }
    }

    private fun openSheet(index: Int): View {
        dayList.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return (activity.supportFragmentManager.findFragmentByTag("dialog") as ScheduleEventDialogFragment).requireView()
    }

    private fun clientEvent(title: String) = server.events.getValue(Scenario.CLIENT).first { it.title == title }

    @Test fun dayListShowsTodayAndWeekListGroupsByDay() {
        openDay()
        assertEquals("Fitness test", dayList.getChildAt(1).findViewById<TextView>(R.id.schedule_item_title).text)
        shadowOf(activity).clickMenuItem(MainActivity.MENU_SCHEDULE_WEEK)
        shadowOf(Looper.getMainLooper()).idle()
        val week = activity.findViewById<RecyclerView>(R.id.schedule_week_list_view)
        idleUntil { loaded(ScheduleCoordinator.scheduleViewModel.loading) && week.adapter?.itemCount == 7 }
        val days = (week.adapter as ScheduleWeekAdapter).days
        assertEquals(6, days.first { it.first.mediumDate() == Date().mediumDate() }.second.size)
        for ((day, events) in days) assertTrue(events.all { it.date.strServerDateTime()!!.shortDate() == day.shortDate() })
        val weekEnd = PtdServer.plusDays(days.last().first, 1)
        assertEquals(server.between(Scenario.CLIENT, days.first().first, weekEnd).size, days.sumOf { it.second.size })
    }

    @Test fun sheetActionOpensAssessmentModalFormAndDocText() {
        openDay()
        openSheet(1).findViewById<View>(R.id.action_btn_1).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("assessment") != null }
        openSheet(2).findViewById<View>(R.id.action_btn_1).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("form") != null }

        openSheet(3).findViewById<View>(R.id.action_btn_1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val doc = activity.supportFragmentManager.findFragmentByTag("text-doc")!!
        val dialog = (doc as androidx.fragment.app.DialogFragment).dialog as AlertDialog
        assertEquals("Sleep eight hours.", dialog.findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test fun failedFetchHidesLoadingAndOpensNothing() {
        openDay()
        server.assessments.clear()
        openSheet(1).findViewById<View>(R.id.action_btn_1).performClick()
        assertEquals(View.VISIBLE, ScheduleCoordinator.scheduleViewModel.loading.value)
        idleUntil { ScheduleCoordinator.scheduleViewModel.loading.value == View.GONE }
        assertNull(activity.supportFragmentManager.findFragmentByTag("assessment"))
    }

    @Test fun refusedCheckinGoesBackAndUnblocks() {
        openDay()
        server.events.getValue(Scenario.CLIENT).remove(clientEvent("Health questionnaire"))
        dayList.getChildAt(2).findViewById<View>(R.id.checkin_btn).performClick()
        val shown = ScheduleCoordinator.scheduleViewModel.dayEvents.value!![2]
        idleUntil { !shown.saving }
        assertEquals("missed", shown.checked_in_as)
    }

    @Test fun habitRowCyclesYesNoMissed() {
        openDay()
        val habit = clientEvent("Drink water")
        for (state in listOf("no", "missed", "yes")) {
            dayList.getChildAt(4).findViewById<View>(R.id.checkin_btn).performClick()
            idleUntil { habit.checked_in_as == state }
        }
    }

    @Test fun logbookButtonSendsItsType() {
        openDay()
        var type: Any? = null
        LocalBroadcastManager.getInstance(activity).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                type = intent.getSerializableExtra("trackingTypeData")
            }
        }, IntentFilter("didSelectTracking"))
        openSheet(5).findViewById<View>(R.id.action_btn_2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ScheduleEventLogbookType.FoodDiary, type)
    }

    @Test fun sheetDateEditMovesEvent() {
        openDay()
        val workout = clientEvent("Workout")
        openSheet(0).findViewById<View>(R.id.event_date_edit).performClick()
        val tomorrow = Scenario.today(6, 1)
        pickDateTime(tomorrow, 6, 15)
        idleUntil { dayList.adapter!!.itemCount == 5 }
        assertEquals(tomorrow.shortDate() + " 6:15", server.event(workout.id)!!.date.strServerDateTime()!!.let { it.shortDate() + " ${it.hours}:${it.minutes}" })
    }
}
