package taldarel.application.messages.chat

import android.os.Bundle
import okhttp3.MultipartBody
import taldarel.coordinators.DashboardCoordinator
import taldarel.shared.ui.VideoRecordFragment

/**
 * Records a video and sends it to the selected channel's chat.
 */
class MessengerVideoRecordFragment : VideoRecordFragment() {

    override fun upload(video: MultipartBody.Part, done: (Boolean) -> Unit) {
        DashboardCoordinator.messengerChatViewModel.sendVideo(video) { done(it.isSuccess) }
    }

    companion object {
        @JvmStatic
        fun newInstance() = MessengerVideoRecordFragment().apply {
            arguments = Bundle()
        }
    }
}
