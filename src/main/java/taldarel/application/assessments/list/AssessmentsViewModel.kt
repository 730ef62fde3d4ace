package taldarel.application.assessments.list

import androidx.lifecycle.ViewModel
import taldarel.model.Assessment

class AssessmentsViewModel(val didSelect: (Assessment) -> Unit) : ViewModel()
