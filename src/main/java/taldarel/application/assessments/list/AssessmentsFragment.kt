package taldarel.application.assessments.list

import android.os.Bundle
import androidx.fragment.app.Fragment

class AssessmentsFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance() = AssessmentsFragment().apply {
            arguments = Bundle()
        }
    }
}
