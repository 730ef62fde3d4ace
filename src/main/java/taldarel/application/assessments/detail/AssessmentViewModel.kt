/*
 * Holds one assessment and the callbacks its detail screen calls for instructions, attachments and
 * a sheet's video.
 */
package taldarel.application.assessments.detail

import androidx.lifecycle.ViewModel
import taldarel.model.Assessment

class AssessmentViewModel(
    val item: Assessment,
    val didSelectInstructions: () -> Unit,
    val didSelectAttachments: () -> Unit,
    val didSelectVideo: (testId: String, sheetId: String) -> Unit
) : ViewModel()
