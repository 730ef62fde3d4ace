package taldarel

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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

/** The seeded server stand-in, signed in as its client. */
abstract class AppTest {
    lateinit var server: PtdServer

    @Before fun startServer() {
        server = Scenario.seed(PtdServer()).start()
        Scenario.signIn(server, Scenario.CLIENT)
    }

    @After fun stopServer() = server.stop()

    /** Launches the app and waits for the dashboard's rows. */
    fun launch(rows: Int = 6): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { dashboardList(activity).adapter?.itemCount == rows }
        return activity
    }

    fun dashboardList(activity: MainActivity): RecyclerView = activity.findViewById(R.id.dashboard_list)
}
