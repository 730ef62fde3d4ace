/*
 * Robolectric tests of the assessment screen against the test server. They cover the page and its
 * bearer header, and the JavaScript bridge that updates the record sheet and starts a video
 * recording. They also cover the date picker that switches sheets through evaluated JavaScript,
 * recreation of the modal page, and the instructions and attachment dialogs. Most tests go through
 * openPage, which launches MainActivity, picks the assessments menu item, taps the only row and
 * returns the fragment's view. Dialogs are then found by their tags.
 */
package taldarel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.taldarel.ptd.R
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import taldarel.application.assessments.detail.AssessmentFragment
import taldarel.model.Attachment

@RunWith(RobolectricTestRunner::class)
class AssessmentTest : AppTest() {
    private lateinit var activity: MainActivity

    /**
     * Runs the tasks queued on the main looper, so posted UI work is done before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPage(): View {
        activity = launch()
        shadowOf(activity).clickMenuItem(MainActivity.MENU_ASSESSMENTS)
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.assessments_list_view)
        // The list fills asynchronously, so the test waits for its single row before tapping it.
        idleUntil { list.adapter?.itemCount == 1 }
        list.getChildAt(0).performClick()
        idle()
        return (activity.supportFragmentManager.findFragmentById(R.id.mainContainer) as AssessmentFragment).requireView()
    }

    /**
     * Calls the object registered under "androidApp" directly with a JSON message, as the page's
     * script would.
     */
    private fun post(page: View, message: String) =
        (shadowOf(page.findViewById<WebView>(R.id.assessment_webview)).getJavascriptInterface("androidApp") as AssessmentFragment.JSObject)
            .postMessage(message)

    private fun dialog(tag: String) = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog

    @Test fun listOpensPageLoadingUrlWithBearer() {
        val webView = shadowOf(openPage().findViewById<WebView>(R.id.assessment_webview))
        // The page url comes from the test server, and the request carries the token as a Bearer
        // header.
        assertEquals(server.url("pages/assessments/1"), webView.lastLoadedUrl)
        assertEquals("Bearer token-2", webView.lastAdditionalHttpHeaders["Authorization"])
    }

    @Test fun bridgeUpdatesSheetAndRecordsVideoForTestAndSheet() {
        val page = openPage()
        val dateSelect = page.findViewById<Button>(R.id.assessment_date_select)
        assertEquals("29 Dec 2026", dateSelect.text)
        // A saved sheet list sets the button to the sent sheet's dated_string, so 29 Dec 2026
        // becomes 12 Dec 2026.
        post(page, """{"event":"sheetSaved","saved":true,"sheets":[{"id":3,"name":"Retest","dated_string":"12 Dec 2026"}]}""")
        assertEquals("12 Dec 2026", dateSelect.text)
        // A failed save that sends no sheets keeps the shown one and says so
        post(page, """{"event":"sheetSaved","saved":false}""")
        assertEquals("12 Dec 2026", dateSelect.text)
        assertEquals("The record sheet could not be saved", ShadowToast.getTextOfLatestToast())

        // Granting the camera first lets the record fragment go straight to the capture intent.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // testId 7 and sheetId 3 arrive as strings and reappear in the uploaded name test-7-3.mp4
        // and the key "7/3".
        post(page, """{"event":"recordVideo","testId":"7","sheetId":"3"}""")
        idle()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        val video = File.createTempFile("video", ".mp4").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // The capture result points at a file of three known bytes, so the upload can be compared
        // byte for byte.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        // The fragment tagged assessmentVideo dismisses itself only after a successful upload, so
        // its removal marks the end.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("assessmentVideo") == null }
        assertEquals(server.url("files/test-7-3.mp4"), server.testVideos["7/3"])
        assertArrayEquals(byteArrayOf(1, 2, 3), server.files.getValue("test-7-3.mp4").second)
    }

    @Test fun dateSelectOkWithoutChoiceKeepsSheetAndChoiceChangesIt() {
        val page = openPage()
        val dateSelect = page.findViewById<Button>(R.id.assessment_date_select)
        val webView = shadowOf(page.findViewById<WebView>(R.id.assessment_webview))
        dateSelect.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("29 Dec 2026", dateSelect.text)
        assertEquals("PTD.appAPI.changeRecordSheet(2)", webView.lastEvaluatedJavascript)

        dateSelect.performClick()
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Choosing the first item, the sheet dated 1 Dec 2026 with id 1, and then OK switches the
        // page to sheet 1.
        choice.listView.performItemClick(choice.listView.adapter.getView(0, null, choice.listView), 0, 0)
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("1 Dec 2026", dateSelect.text)
        assertEquals("PTD.appAPI.changeRecordSheet(1)", webView.lastEvaluatedJavascript)
    }

    @Test fun modalPageKeepsItsBarWhenRecreated() {
        activity = launch()
        // The second dashboard row opens a sheet whose first action button leads to the assessment
        // page.
        dashboardList(activity).getChildAt(1).performClick()
        idle()
        (activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).requireView()
            .findViewById<View>(R.id.action_btn_1).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag("assessment") != null }
        // recreate builds a new activity, so the fragment is looked up again through
        // controller.get() by its tag.
        controller.recreate()
        idle()
        val page = controller.get().supportFragmentManager.findFragmentByTag("assessment") as AssessmentFragment
        assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.appBarLayout).visibility)
    }

    @Test fun instructionsAndAttachmentDialogs() {
        // Two attachments are appended before the page opens, and the loop below taps them at
        // positions 2 and 3.
        server.assessments[0] = server.assessments[0].let {
            it.copy(attachments = it.attachments + listOf(Attachment("Meal plan", "pdf", server.url("files/plan.pdf"), null),
                Attachment("Log sheet", "spreadsheet", server.url("files/log.xls"), null)))
        }
        val page = openPage()
        page.findViewById<View>(R.id.assessment_instructions).performClick()
        idle()
        assertEquals("Warm up for ten minutes first.", dialog("assessmentInstructions").findViewById<TextView>(android.R.id.message)!!.text)

        page.findViewById<View>(R.id.assessment_attachments).performClick()
        idle()
        val list = dialog("assessmentAttachments").listView
        // Position 0 is a text attachment, shown in a dialog tagged text-doc.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        idle()
        assertEquals("Keep your back straight.", dialog("text-doc").findViewById<TextView>(android.R.id.message)!!.text)

        // With no app for the file, the user is told so
        shadowOf(activity.application).checkActivities(true)
        // checkActivities(true) makes Robolectric refuse intents that no activity resolves, so
        // each of the pdf and spreadsheet taps ends in a toast naming its title.
        for ((index, title) in listOf(2 to "Meal plan", 3 to "Log sheet")) {
            list.performItemClick(list.adapter.getView(index, null, list), index, 0)
            assertEquals("No installed app can open $title", ShadowToast.getTextOfLatestToast())
        }
    }
}
