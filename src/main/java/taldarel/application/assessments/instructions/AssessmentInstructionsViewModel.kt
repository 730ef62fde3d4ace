/*
 * Holds the assessment whose instructions the dialog shows.
 */
package taldarel.application.assessments.instructions

import androidx.lifecycle.ViewModel
import taldarel.model.Assessment

class AssessmentInstructionsViewModel(val assessment: Assessment) : ViewModel()
