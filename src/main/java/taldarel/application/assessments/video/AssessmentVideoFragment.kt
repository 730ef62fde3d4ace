/*
 * Fills in VideoRecordFragment's upload step by sending the video through the view model and
 * reporting only whether it succeeded.
 */
package taldarel.application.assessments.video

import okhttp3.MultipartBody
import taldarel.shared.ui.VideoRecordFragment

class AssessmentVideoFragment(private val viewModel: AssessmentVideoViewModel) : VideoRecordFragment() {

    override fun upload(video: MultipartBody.Part, done: (Boolean) -> Unit) {
        viewModel.upload(video) { done(it.isSuccess) }
    }
}
