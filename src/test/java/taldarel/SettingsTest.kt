package taldarel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.taldarel.ptd.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import taldarel.model.AlertTime
import taldarel.server.Scenario
import taldarel.store.JWTToken
import taldarel.store.UserPreferences

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openSettings(rows: Int = 6): View {
        activity = launch(rows)
        shadowOf(activity).clickMenuItem(12)
        idle()
        return settingsView()
    }

    private fun settingsView() = (activity.supportFragmentManager.findFragmentByTag("settingsMenu") as DialogFragment).requireView()

    private fun recreate() {
        controller.recreate()
        idle()
        activity = controller.get()
    }

    @Test fun scheduleSwitchAndAlertTimeAreKeptAndShownAgain() {
        var settings = openSettings()
        settings.findViewById<Switch>(R.id.schedule_switch).performClick()
        settings.findViewById<View>(R.id.alert_container).performClick()
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(2) }
        assertTrue(UserPreferences().scheduleEvents)
        assertEquals(AlertTime.values()[2].id, UserPreferences().scheduleEventTime)

        activity.onBackPressed()
        shadowOf(activity).clickMenuItem(12)
        idle()
        settings = settingsView()
        assertTrue(settings.findViewById<Switch>(R.id.schedule_switch).isChecked)
        assertEquals(AlertTime.values()[2].label, settings.findViewById<TextView>(R.id.alert_selected).text)
    }

    @Test fun libraryPickUploadsProfileImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        openSettings()
        // Re-created by the system (a rotation) before the pick
        recreate()
        settingsView().findViewById<View>(R.id.edit_profile).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertArrayEquals(arrayOf("image/*"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
        val image = File.createTempFile("image", ".jpg").apply { writeBytes(byteArrayOf(9, 8, 7)) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idleUntil { UserPreferences().currentUser!!.profile_image != server.url("files/cleo.png") }
        val url = UserPreferences().currentUser!!.profile_image!!
        assertEquals(url, server.accounts.getValue(Scenario.CLIENT).user.profile_image)
        assertArrayEquals(byteArrayOf(9, 8, 7), server.files.getValue(url.substringAfterLast("/")).second)
    }

    @Test fun trainerSettingsComeBackAsTrainersWhenRecreated() {
        Scenario.signIn(server, Scenario.TRAINER)
        openSettings(rows = 0)
        recreate()
        assertEquals(View.GONE, settingsView().findViewById<View>(R.id.settingsPanel).visibility)
        assertEquals(View.GONE, settingsView().findViewById<View>(R.id.contentBlocker).visibility)
    }

    @Test fun logoutResetsPreferencesAndToken() {
        openSettings().findViewById<View>(R.id.log_out_btn).performClick()
        idle()
        assertNull(UserPreferences().userType)
        assertNull(JWTToken(activity).token)
        assertTrue(activity.isFinishing)
    }

    @Test fun trainerPickingClientSeesTheirDashboard() {
        Scenario.signIn(server, Scenario.TRAINER)
        activity = launch(rows = 0)
        shadowOf(activity).clickMenuItem(14)
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("Cleo Hart", list.adapter.getItem(0))
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idleUntil { dashboardList(activity).adapter!!.itemCount == 6 }
        assertEquals(Scenario.CLIENT, UserPreferences().trainerViewingAsClient!!.id)
    }

    @Test fun trainerViewingAsClientSeesBlockerWhoseAlertOpensIntroduction() {
        Scenario.signIn(server, Scenario.TRAINER)
        UserPreferences().trainerViewingAsClient = server.accounts.getValue(Scenario.CLIENT).user
        val settings = openSettings()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.contentBlocker).visibility)
        settings.findViewById<View>(R.id.disabledAlert).performClick()
        idle()
        val intro = (activity.supportFragmentManager.findFragmentByTag("trainerIntro") as DialogFragment).requireView()
        assertEquals("Welcome Tara", intro.findViewById<TextView>(R.id.trainer_intro_heading).text)
        intro.findViewById<View>(R.id.trainer_intro_website).performClick()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("http://www.fitcoach.example"), browser.data)
    }
}
