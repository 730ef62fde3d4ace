/*
 * Builds an alert dialog from the view model's assessment, with its name as the title and its
 * instructions as the message; Close has no listener, so it only dismisses.
 */
package taldarel.application.assessments.instructions

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AssessmentInstructionsFragment(private val viewModel: AssessmentInstructionsViewModel) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(viewModel.assessment.name)
            .setMessage(viewModel.assessment.instructions)
            .setPositiveButton("Close", null)
            .create()
}
