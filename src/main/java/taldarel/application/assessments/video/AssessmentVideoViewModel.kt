package taldarel.application.assessments.video

import androidx.lifecycle.ViewModel

class AssessmentVideoViewModel(val testId: String, val sheetId: String) : ViewModel()
