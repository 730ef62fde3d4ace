/*
 * Robolectric tests of messaging as the signed-in client: the single channel, its messages,
 * sending text, clearing the unread count, opening a photo message and recording a video message.
 * openChat launches MainActivity, picks menu item 11, taps the only channel and waits for the
 * given number of messages. Rows are compared through the adapter's items, which read as the
 * sender's name and the text.
 */
package taldarel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.taldarel.ptd.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import taldarel.server.PtdServer
import taldarel.server.Scenario

@RunWith(RobolectricTestRunner::class)
class MessengerTest : AppTest() {
    private lateinit var activity: MainActivity

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Clicks a row using the adapter's view for it, so the list need not be laid out.
     */
    private fun tap(list: ListView, position: Int) = list.performItemClick(list.adapter.getView(position, null, list), position, 0)

    /**
     * Reads every adapter item, including rows that are not on screen.
     */
    private fun rows(list: ListView) = (0 until list.adapter.count).map { list.adapter.getItem(it) }

    private fun openChat(messages: Int = 2): ListView {
        activity = launch()
        shadowOf(activity).clickMenuItem(11)
        idle()
        val channels = activity.findViewById<ListView>(R.id.channels_list_view)
        idleUntil { channels.adapter?.count == 1 }
        assertEquals(listOf("Tara & Cleo"), rows(channels))
        tap(channels, 0)
        idle()
        val chat = activity.findViewById<ListView>(R.id.messages_list_view)
        // messages defaults to the two the server starts with, and the photo test passes 3 after
        // adding one.
        idleUntil { chat.adapter?.count == messages }
        return chat
    }

    @Test fun channelsListOpensTheChannelsMessages() {
        assertEquals(listOf("Tara: Welcome aboard!", "Tara: See you Monday."), rows(openChat()))
    }

    @Test fun sentTextIsStoredAndShown() {
        val chat = openChat()
        activity.findViewById<EditText>(R.id.message_text).setText("Thanks, coach")
        activity.findViewById<android.view.View>(R.id.send_btn).performClick()
        idleUntil { chat.adapter.count == 3 }
        assertEquals("Cleo: Thanks, coach", chat.adapter.getItem(2))
        assertEquals("Thanks, coach", server.messages.last().text)
        // The stored message has the client as its sender.
        assertEquals(Scenario.CLIENT, server.messages.last().senderId)
    }

    @Test fun openingChatDropsUnreadCount() {
        openChat()
        // The two back presses leave the chat and then the channel list, after which the title
        // loses its count.
        activity.onBackPressed()
        activity.onBackPressed()
        idleUntil { shadowOf(activity).optionsMenu.findItem(11)?.title == "Messages" }
    }

    @Test fun photoMessageOpensViewerWithItsImage() {
        // An extra trainer message in channel 1 carrying only an image url, added before the chat
        // opens, becomes row 2.
        server.messages.add(PtdServer.StoredMessage(server.newId(), 1, Scenario.TRAINER, null, imageUrl = server.url("files/tara.png")))
        tap(openChat(messages = 3), 2)
        idle()
        val viewer = activity.supportFragmentManager.findFragmentByTag("chat-photo") as DialogFragment
        // The image loads after the viewer appears, so the test waits for a drawable.
        idleUntil { (viewer.requireView() as ImageView).drawable != null }
    }

    @Test fun recordedVideoArrivesAsVideoMessageOfTheChannel() {
        // The permission is granted before the chat opens, so the record button goes straight to
        // the camera.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val chat = openChat()
        activity.findViewById<android.view.View>(R.id.record_btn).performClick()
        idle()
        val camera = shadowOf(activity).nextStartedActivityForResult
        val video = File.createTempFile("video", ".mp4").apply { writeBytes(byteArrayOf(4, 5, 6)) }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        idleUntil { chat.adapter.count == 3 }
        val sent = server.messages.last()
        assertEquals(listOf(1, Scenario.CLIENT), listOf(sent.channelId, sent.senderId))
        // The stored file is looked up by the last path segment of the message's video url.
        assertEquals(listOf<Byte>(4, 5, 6), server.files.getValue(sent.videoURL!!.substringAfterLast("/")).second.toList())
        assertEquals("Cleo: Video", chat.adapter.getItem(2))
        // The record fragment is gone because it dismisses itself once the upload succeeds.
        assertNull(activity.supportFragmentManager.findFragmentByTag("chat-record-video"))
    }
}
