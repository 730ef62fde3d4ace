package taldarel

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import java.util.Date
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import taldarel.coordinators.DashboardCoordinator
import taldarel.server.PtdServer
import taldarel.server.Scenario

/** Idles the main looper until [done] or the timeout (answers arrive on it from OkHttp's threads). */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("condition not reached in $timeoutMs ms", done())
}

/** Answers the date picker, then the time picker that follows it, as a user would. */
fun pickDateTime(date: Date, hour: Int, minute: Int) {
    val datePicker = ShadowDialog.getLatestDialog() as DatePickerDialog
    datePicker.updateDate(date.year + 1900, date.month, date.date)
    datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    val timePicker = ShadowDialog.getLatestDialog() as TimePickerDialog
    timePicker.updateTime(hour, minute)
    timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** The seeded server stand-in, signed in as its client; a screen tall enough for a day's rows. */
@Config(qualifiers = "h1200dp")
abstract class AppTest {
    lateinit var server: PtdServer
    // The last launch's, to re-create the activity as a rotation does
    lateinit var controller: ActivityController<MainActivity>

    @Before fun startServer() {
        server = Scenario.seed(PtdServer()).start()
        Scenario.signIn(server, Scenario.CLIENT)
    }

    @After fun stopServer() = server.stop()

    /** Launches the app and waits for the dashboard's answer (view models outlive an activity). */
    fun launch(rows: Int? = 6): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        if (rows != null) idleUntil { loaded(DashboardCoordinator.dashboardViewModel.loading) && dashboardList(activity).adapter?.itemCount == rows }
        return activity
    }

    fun loaded(loading: LiveData<Int>) = loading.value == View.GONE

    fun dashboardList(activity: MainActivity): RecyclerView = activity.findViewById(R.id.dashboard_list)
}
