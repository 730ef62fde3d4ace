/*
 * Runs the assessment screens of one activity. It swaps the list and detail fragments into the
 * main container, opens dialogs for instructions, attachments and videos, and routes each
 * attachment to an external viewer or an in-app player. It also serves as the ViewModel factory:
 * each view model is built from the assessment, attachment list or test and sheet ids stored by
 * the most recent show call, and it receives callbacks that lead back into this object. Therefore
 * start must run before any show method, and a selection must exist before a view model that reads
 * it is created.
 */
package taldarel.coordinators

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.taldarel.ptd.R

import taldarel.application.assessments.detail.AssessmentFragment
import taldarel.application.assessments.detail.AssessmentViewModel
import taldarel.application.assessments.instructions.AssessmentInstructionsFragment
import taldarel.application.assessments.instructions.AssessmentInstructionsViewModel
import taldarel.application.assessments.list.AssessmentsFragment
import taldarel.application.assessments.list.AssessmentsViewModel
import taldarel.application.assessments.video.AssessmentVideoFragment
import taldarel.application.assessments.video.AssessmentVideoViewModel
import taldarel.application.attachments.AttachmentsFragment
import taldarel.application.attachments.AttachmentsViewModel
import taldarel.application.coaching.textdocs.TextDocViewerDialogFragment
import taldarel.model.Assessment
import taldarel.model.Attachment
import taldarel.model.AttachmentType
import taldarel.shared.ui.VideoPlayerActivity
import taldarel.store.UserPreferences

object AssessmentsCoordinator: Coordinator, ViewModelProvider.Factory {
    /**
     * Every fragment transaction and startActivity call goes through this reference. update swaps
     * it for a new activity instance without clearing the selection fields.
     */
    private lateinit var activity: FragmentActivity
    lateinit var prefs: UserPreferences
    /**
     * Only showAssessment and showAssessmentModal set this. If an AssessmentViewModel or
     * AssessmentInstructionsViewModel is created before either of them runs, reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var selectedAssessment: Assessment
    private lateinit var attachments: List<Attachment>
    private lateinit var selectedTestId: String
    private lateinit var selectedSheetId: String

    /**
     * Each read calls create, so every access builds a new view model instead of returning a
     * cached one.
     */
    val assessmentsViewModel: AssessmentsViewModel
        get() = create(AssessmentsViewModel::class.java)

    val assessmentViewModel: AssessmentViewModel
        get() = create(AssessmentViewModel::class.java)

    init {
        // An empty list means an AttachmentsViewModel can be built before any assessment has been
        // chosen.
        attachments = listOf()
    }

    fun showAssessments() {
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, AssessmentsFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    /**
     * This is reached only through the callback handed to AssessmentsViewModel in create. The
     * selection is stored before the transaction so that the detail fragment's view model sees the
     * new assessment.
     */
    private fun showAssessment(item: Assessment) {
        selectedAssessment = item

        attachments = item.attachments

        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, AssessmentFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    /**
     * This does the same as showAssessment but presents the detail as a dialog. The back stack
     * entry lets the back button close it.
     */
    fun showAssessmentModal(item: Assessment) {
        selectedAssessment = item

        attachments = item.attachments

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.addToBackStack(null)
        val dialog = AssessmentFragment(true)
        dialog.show(fragmentTransaction, "assessment")
    }

    /**
     * The view model is built before the dialog so that it reads the selectedAssessment that is
     * current now.
     */
    private fun showAssessmentInstructions() {
        val viewModel = create(AssessmentInstructionsViewModel::class.java)

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.addToBackStack(null)
        val dialog = AssessmentInstructionsFragment(viewModel)
        dialog.show(fragmentTransaction, "assessmentInstructions")
    }

    /**
     * The view model receives the attachments list stored by the last assessment selection.
     */
    private fun showAssessmentAttachments() {
        val viewModel = create(AttachmentsViewModel::class.java)

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.addToBackStack(null)
        val dialog = AttachmentsFragment(viewModel)
        dialog.show(fragmentTransaction, "assessmentAttachments")
    }

    /**
     * The ids must be stored before create, because the AssessmentVideoViewModel constructor reads
     * both fields.
     */
    private fun showAssessmentVideo(testId: String, sheetId: String) {
        selectedTestId = testId
        selectedSheetId = sheetId

        val viewModel = create(AssessmentVideoViewModel::class.java)

        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.addToBackStack(null)
        val dialog = AssessmentVideoFragment(viewModel)
        dialog.show(fragmentTransaction, "assessmentVideo")
    }

    fun showAttachment(attachment: Attachment) {
        // Attachment types without a branch here are ignored silently.
        when (attachment.attachmentType) {
            AttachmentType.Doc -> showTextDoc(attachment)
            AttachmentType.Pdf -> showPdf(attachment)
            AttachmentType.Spreadsheet -> showSpreadsheet(attachment)
            AttachmentType.Video -> showVideo(attachment)
            else -> {}
        }
    }

    private fun showPdf(item: Attachment) {
        // Handing the URL to ACTION_VIEW leaves the choice of viewer to the system. If no
        // installed app can handle the URI, the user is told so.
        val openDocument = Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
        try {
            activity.startActivity(openDocument)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No installed app can open ${item.title}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The attachment itself is passed under the "item" extra, so VideoPlayerActivity reads it from
     * its intent.
     */
    private fun showVideo(item: Attachment) {
        val intent = VideoPlayerActivity.newIntent(activity)
        intent.putExtra("item", item)
        activity.startActivity(intent)
    }

    /**
     * Text documents stay inside the app as a dialog, while PDFs and spreadsheets go to external
     * apps.
     */
    private fun showTextDoc(item: Attachment) {
        val fragmentTransaction = activity.supportFragmentManager.beginTransaction()

        fragmentTransaction.addToBackStack(null)
        val dialog = TextDocViewerDialogFragment(item)
        dialog.show(fragmentTransaction, "text-doc")
    }

    /**
     * This follows the same path as showPdf: it makes an ACTION_VIEW request for the URL and shows
     * a toast when no app can handle it.
     */
    private fun showSpreadsheet(item: Attachment) {
        val openDocument = Intent(Intent.ACTION_VIEW, Uri.parse(item.url))
        try {
            activity.startActivity(openDocument)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, "No installed app can open ${item.title}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Every call creates a new UserPreferences object, replacing the previous prefs.
     */
    override fun start(activity: FragmentActivity) {
        this.activity = activity
        this.prefs = UserPreferences()
    }

    /**
     * This is for a recreated activity. Unlike start, it keeps prefs and all selection state.
     */
    override fun update(activity: FragmentActivity) {
        this.activity = activity
    }

    /**
     * For example, after showAssessmentVideo("t1", "s1"), asking for AssessmentVideoViewModel
     * yields one built with "t1" and "s1". Any class without a branch throws
     * IllegalArgumentException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: ViewModel = when {
            modelClass == AssessmentsViewModel::class.java -> AssessmentsViewModel(::showAssessment)
            modelClass == AssessmentViewModel::class.java -> AssessmentViewModel(
                selectedAssessment,
                ::showAssessmentInstructions,
                ::showAssessmentAttachments,
                ::showAssessmentVideo
            )
            modelClass == AssessmentInstructionsViewModel::class.java -> AssessmentInstructionsViewModel(selectedAssessment)
            modelClass == AttachmentsViewModel::class.java -> AttachmentsViewModel(
                attachments,
                ::showVideo,
                ::showPdf,
                ::showSpreadsheet,
                ::showTextDoc)
            modelClass == AssessmentVideoViewModel::class.java -> AssessmentVideoViewModel(
                selectedTestId, selectedSheetId)
            else -> throw IllegalArgumentException("No ViewModel registered for $modelClass")
        }
        // Each branch builds exactly the class that matched modelClass, so the cast to T holds.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
