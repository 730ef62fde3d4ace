package taldarel.coordinators

import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import taldarel.application.assessments.detail.AssessmentViewModel
import taldarel.application.assessments.instructions.AssessmentInstructionsViewModel
import taldarel.application.assessments.video.AssessmentVideoViewModel
import taldarel.application.attachments.AttachmentsViewModel
import taldarel.application.forms.detail.FormFragment
import taldarel.application.forms.detail.FormViewModel
import taldarel.model.AdminForm
import taldarel.model.Assessment
import taldarel.model.Attachment
import taldarel.model.ScheduleEvent
import taldarel.model.Workout
import taldarel.store.UserPreferences

/**
 * Opens what a schedule event links to; the dashboard and schedule coordinators build on it.
 */
open class EventCoordinator : Coordinator, ViewModelProvider.Factory {
    private lateinit var activity: FragmentActivity
    private lateinit var selectedForm: AdminForm

    override fun start(activity: FragmentActivity) {
        this.activity = activity
    }

    override fun update(activity: FragmentActivity) {
        this.activity = activity
    }

    // The current activity's, for the screens a coordinator shows
    protected val fragmentManager: FragmentManager get() = activity.supportFragmentManager

    fun getPrefs(): UserPreferences = UserPreferences()

    fun showWorkout(workout: Workout, event: ScheduleEvent) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(workout.url)))
    }

    fun showAssessment(item: Assessment) {
        AssessmentsCoordinator.showAssessmentModal(item)
    }

    fun showForm(form: AdminForm) {
        selectedForm = form
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.addToBackStack(null)
        FormFragment(create(FormViewModel::class.java)).show(fragmentTransaction, "form")
    }

    fun showAttachment(attachment: Attachment) {
        AssessmentsCoordinator.showAttachment(attachment)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: ViewModel = when (modelClass) {
            AssessmentViewModel::class.java,
            AssessmentInstructionsViewModel::class.java,
            AttachmentsViewModel::class.java,
            AssessmentVideoViewModel::class.java -> AssessmentsCoordinator.create(modelClass)
            FormViewModel::class.java -> FormViewModel(selectedForm)
            else -> throw IllegalArgumentException("No ViewModel registered for $modelClass")
        }
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }
}
