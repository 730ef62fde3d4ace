/*
 * Hosts activity_main, drives four coordinators and owns the top-level menu. Each coordinator is
 * started on a fresh launch or updated when the activity is rebuilt from saved state. A local
 * didLogout broadcast finishes the activity. Four fixed menu entries route to the schedule,
 * tracking and assessments coordinators.
 */
package taldarel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.taldarel.ptd.R

import taldarel.coordinators.AssessmentsCoordinator
import taldarel.coordinators.Coordinator
import taldarel.coordinators.DashboardCoordinator
import taldarel.coordinators.ScheduleCoordinator
import taldarel.coordinators.TrackingCoordinator

class MainActivity : AppCompatActivity() {

    /**
     * The list order is the order in which start or update reaches each coordinator.
     */
    private val coordinators = listOf<Coordinator>(AssessmentsCoordinator, ScheduleCoordinator, TrackingCoordinator, DashboardCoordinator)

    // Sign-in is not part of this program, so a logout ends it
    private val logoutReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, IntentFilter("didLogout"))

        for (coordinator in coordinators) {
            // A null bundle means a first launch; a non-null one means recreation, so coordinators
            // update rather than start again.
            if (savedInstanceState == null) coordinator.start(this) else coordinator.update(this)
        }
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; without it the manager would keep the receiver
        // and the activity it refers to.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_SCHEDULE_DAY, Menu.NONE, "Schedule day")
        menu.add(Menu.NONE, MENU_SCHEDULE_WEEK, Menu.NONE, "Schedule week")
        menu.add(Menu.NONE, MENU_FORMS, Menu.NONE, "Forms")
        menu.add(Menu.NONE, MENU_ASSESSMENTS, Menu.NONE, "Assessments")
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Ids 1 to 4 belong to this menu; DashboardFragment adds 11 to 14 to the same menu, so the
        // two ranges must not overlap.
        when (item.itemId) {
            MENU_SCHEDULE_DAY -> ScheduleCoordinator.showDay()
            MENU_SCHEDULE_WEEK -> ScheduleCoordinator.showWeek()
            MENU_FORMS -> TrackingCoordinator.showForms()
            MENU_ASSESSMENTS -> AssessmentsCoordinator.showAssessments()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        const val MENU_SCHEDULE_DAY = 1
        const val MENU_SCHEDULE_WEEK = 2
        const val MENU_FORMS = 3
        const val MENU_ASSESSMENTS = 4
    }
}
