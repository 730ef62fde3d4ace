/*
 * A singleton that drives navigation for the dashboard. It builds view models that hold callbacks
 * to its private show methods, and those callbacks swap fragments in the main container or open
 * dialogs on the current activity. start must run before any navigation, because it sets the
 * activity that every transaction uses; update later points the coordinator at a new activity. The
 * dashboard and channel view models are created once and cached. The chat view model is rebuilt
 * for each channel opened, and the settings and client-select view models are built fresh on every
 * read.
 */
package taldarel.coordinators

import android.content.Intent
import android.content.SharedPreferences

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.google.gson.Gson
import com.taldarel.ptd.R

import taldarel.App
import taldarel.application.assessments.detail.AssessmentViewModel
import taldarel.application.assessments.instructions.AssessmentInstructionsViewModel
import taldarel.application.assessments.video.AssessmentVideoViewModel
import taldarel.application.attachments.AttachmentsViewModel
import taldarel.application.dashboard.DashboardFragment
import taldarel.application.dashboard.DashboardViewModel
import taldarel.application.dashboard.trainerProfile.TrainerProfileFragment
import taldarel.application.forms.detail.FormViewModel
import taldarel.application.messages.channels.MessengerChannelsFragment
import taldarel.application.messages.channels.MessengerChannelsViewModel
import taldarel.application.messages.chat.MessengerChatFragment
import taldarel.application.messages.chat.MessengerChatPhotoViewerFragment
import taldarel.application.messages.chat.MessengerChatVideoViewerFragment
import taldarel.application.messages.chat.MessengerChatViewModel
import taldarel.application.messages.chat.MessengerVideoRecordFragment
import taldarel.application.settings.clientSelect.ClientSelectDashboardFragment
import taldarel.application.settings.clientSelect.ClientSelectViewModel
import taldarel.application.settings.menu.SettingsMenuFragment
import taldarel.application.settings.menu.SettingsMenuViewModel
import taldarel.model.Message
import taldarel.model.MessengerChannel
import taldarel.store.JWTToken

object DashboardCoordinator : EventCoordinator() {
    /**
     * The getter looks up the default preferences from App.appContext again on every access, so
     * nothing is held between reads.
     */
    private val sharedPreferences: SharedPreferences?
        get() = PreferenceManager.getDefaultSharedPreferences(App.appContext)

    /**
     * Set only by start and update; calling any show method before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: FragmentActivity
    private var dashboardVM: DashboardViewModel? = null
    private var messengerChannelsVM: MessengerChannelsViewModel? = null
    private var messengerChatVM: MessengerChatViewModel? = null

    private var dashboard: DashboardFragment? = null

    private const val KEY_SELECTED_CHANNEL = "ptd.selected.channel"

    /**
     * Created through create on first read and cached afterwards, so every caller shares one
     * instance with the same navigation callbacks.
     */
    val dashboardViewModel: DashboardViewModel get() {
        if (dashboardVM == null)
            dashboardVM = create(DashboardViewModel::class.java)
        return dashboardVM as DashboardViewModel
    }

    val messengerChannelsViewModel: MessengerChannelsViewModel
        get() {
            if (messengerChannelsVM == null)
                messengerChannelsVM = create(MessengerChannelsViewModel::class.java)
            return messengerChannelsVM as MessengerChannelsViewModel
        }

    val messengerChatViewModel: MessengerChatViewModel get() {
        if (messengerChatVM == null)
            messengerChatVM = create(MessengerChatViewModel::class.java)
        return messengerChatVM as MessengerChatViewModel
    }

    // The selected channel is kept as JSON in the default shared preferences
    var selectedChannel: MessengerChannel
        get() {
            // A channel must already be stored, normally by showChat, before this is read.
            // Otherwise Gson receives a null string instead of a channel.
            val serialized = sharedPreferences?.getString(KEY_SELECTED_CHANNEL, null)
            return Gson().fromJson(serialized, MessengerChannel::class.java)
        }
        set(value) {
            val serialized = Gson().toJson(value)
            // apply writes to disk asynchronously, but the in-memory preferences update at once,
            // so a read right after this setter sees the new channel.
            sharedPreferences?.edit()?.putString(KEY_SELECTED_CHANNEL, serialized)?.apply()
        }

    /**
     * Not cached: each read calls create and returns a new instance.
     */
    val settingsViewModel: SettingsMenuViewModel
        get() = create(SettingsMenuViewModel::class.java)

    val clientSelectViewModel: ClientSelectViewModel
        get() = create(ClientSelectViewModel::class.java)

    /**
     * The activity is stored before showDashboard, because showDashboard uses it for the first
     * fragment transaction.
     */
    override fun start(activity: FragmentActivity) {
        super.start(activity)
        this.activity = activity
        showDashboard()
    }

    /**
     * The field is set before super.update, so anything reached through it navigates on the new
     * activity.
     */
    override fun update(activity: FragmentActivity) {
        this.activity = activity
        super.update(activity)
    }

    private fun showDashboard() {
        // newInstance may return null; then no transaction runs and dashboard stays null, which
        // turns the userUpdated calls into no-ops.
        dashboard = DashboardFragment.newInstance()?.apply {
            // Uses replace without addToBackStack, so the dashboard is the root screen that back
            // navigation returns to.
            this@DashboardCoordinator.activity.supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, this).commit()
        }
    }

    private fun showMessengerChannels(trainer: Boolean) {
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.mainContainer,
                MessengerChannelsFragment.newInstance(trainer)
            )
            .addToBackStack(null)
            .commit()
    }

    private fun showChat(channel: MessengerChannel) {
        // The order matters. Clearing the cache and then storing the channel makes the next
        // messengerChatViewModel read build a new view model from this channel. For example, after
        // opening channel A and then channel B, B's screen would otherwise reuse A's view model.
        messengerChatVM = null
        selectedChannel = channel
        activity.supportFragmentManager.beginTransaction()
            .replace(
                R.id.mainContainer,
                MessengerChatFragment.newInstance()
            )
            .addToBackStack(null)
            .commit()
    }

    private fun showChatVideo(item: Message) {
        // A message with no video URL opens nothing.
        item.videoURL?.let { videoURL ->
            activity.supportFragmentManager.beginTransaction()
                .apply { addToBackStack(null) }
                .let {
                    // DialogFragment.show(transaction, tag) adds the dialog and commits the
                    // transaction, so Back closes the viewer.
                    MessengerChatVideoViewerFragment(videoURL).show(it, "chat-video")
                }
        }
    }

    private fun showChatPhoto(item: Message) {
        // A message with no image URL opens nothing.
        item.imageUrl?.let { imageUrl ->
            activity.supportFragmentManager.beginTransaction()
                .apply { addToBackStack(null) }
                .let {
                    MessengerChatPhotoViewerFragment(imageUrl).show(it, "chat-photo")
                }
        }
    }

    private fun showChatVideoRecord() {
        MessengerVideoRecordFragment.newInstance()
            .show(activity.supportFragmentManager.beginTransaction().apply {
                addToBackStack(null)
            }, "chat-record-video")
    }

    /**
     * The menu opens as a dialog on the back stack, tagged "settingsMenu".
     */
    private fun showSettings(trainer: Boolean) {
        SettingsMenuFragment.newInstance(trainer).apply {
            show(this@DashboardCoordinator.activity.supportFragmentManager.beginTransaction().apply {
                addToBackStack(null)
            }, "settingsMenu")
            // When the profile image changes, the dashboard is refreshed, if it exists.
            didUpdateProfileImage = { dashboard?.userUpdated() }
        }
    }

    private fun showTrainerProfile(bio: String) {
        TrainerProfileFragment(bio)
            .show(activity.supportFragmentManager.beginTransaction().apply {
                addToBackStack(null)
            }, "trainerProfile")
    }

    private fun showClientSelect() {
        // Added with no container id or tag, so it sits on the back stack but is not placed in
        // mainContainer.
        ClientSelectDashboardFragment().apply {
            this@DashboardCoordinator.activity.supportFragmentManager.beginTransaction()
                .add(this, null)
                .addToBackStack(null)
                .commit()
        }
    }

    /**
     * Runs when ClientSelectViewModel reports a choice, and refreshes the dashboard the same way
     * reloadDashboard does.
     */
    private fun clientSelected() {
        dashboard?.userUpdated()
    }

    fun reloadDashboard() {
        dashboard?.userUpdated()
    }

    /**
     * Clears the preferences returned by getPrefs and the stored token, then sends a local
     * "didLogout" broadcast so that receivers registered with LocalBroadcastManager can react.
     */
    private fun logout() {
        getPrefs().reset()
        JWTToken(App.appContext).setToken(null)
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("didLogout"))
    }

    /**
     * Dispatches on the exact class. Dashboard, settings, messenger and client-select models are
     * built here with this object's callbacks; the assessment, attachment and form models are
     * handed to the superclass. Any other class throws IllegalArgumentException, and the result is
     * cast to T without a check.
     */
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return when (modelClass) {
            DashboardViewModel::class.java -> DashboardViewModel(
                this::showMessengerChannels, this::showSettings, this::showTrainerProfile,
                this::showWorkout, this::showAssessment,
                this::showForm, this::showAttachment,
                this::showClientSelect, this::logout
            )
            AssessmentViewModel::class.java -> super.create(modelClass)
            AssessmentInstructionsViewModel::class.java -> super.create(modelClass)
            AttachmentsViewModel::class.java -> super.create(modelClass)
            AssessmentVideoViewModel::class.java -> super.create(modelClass)
            FormViewModel::class.java -> super.create(modelClass)
            SettingsMenuViewModel::class.java -> SettingsMenuViewModel(
                this::logout
            )
            MessengerChannelsViewModel::class.java -> MessengerChannelsViewModel(
                this::showChat
            )
            // selectedChannel is read once, at creation, so this view model stays bound to that
            // channel until showChat clears the cache.
            MessengerChatViewModel::class.java -> MessengerChatViewModel(
                selectedChannel,
                this::showChatPhoto,
                this::showChatVideo,
                this::showChatVideoRecord
            )
            ClientSelectViewModel::class.java -> ClientSelectViewModel(
                this::clientSelected
            )
            else -> throw IllegalArgumentException("No ViewModel registered for $modelClass")
        } as T
    }
}
