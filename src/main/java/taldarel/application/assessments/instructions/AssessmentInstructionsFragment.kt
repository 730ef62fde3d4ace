package taldarel.application.assessments.instructions

import androidx.fragment.app.DialogFragment

class AssessmentInstructionsFragment(private val viewModel: AssessmentInstructionsViewModel) : DialogFragment()
