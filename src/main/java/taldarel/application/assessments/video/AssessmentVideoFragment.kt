package taldarel.application.assessments.video

import androidx.fragment.app.DialogFragment

class AssessmentVideoFragment(private val viewModel: AssessmentVideoViewModel) : DialogFragment()
