/*
 * Uploads a video part for the test and sheet ids it was built with. The trainer and client ids
 * come from user preferences at call time, and the caller receives the unchanged Result.
 */
package taldarel.application.assessments.video

import androidx.lifecycle.ViewModel
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult
import taldarel.store.UserPreferences

class AssessmentVideoViewModel(val testId: String, val sheetId: String) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // Uploads the recorded video for this test and record sheet
    fun upload(video: MultipartBody.Part, complete: (Result<ResponseBody>) -> Unit) {
        val identifiers = UserPreferences().identifiers
        api.uploadAssessmentVideo(testId, sheetId, identifiers.trainer, identifiers.client, video).enqueueResult(complete)
    }
}
