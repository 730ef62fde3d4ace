package taldarel.application.messages.chat

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.DialogFragment

/**
 * Plays a video message.
 */
class MessengerChatVideoViewerFragment(private val videoURL: String) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        VideoView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as VideoView).apply {
            setMediaController(MediaController(context))
            setVideoURI(Uri.parse(videoURL))
            start()
        }
    }
}
