/*
 * An activity that reads an Attachment from its intent, sets its title from it, and plays the
 * attachment's url in a VideoView with playback controls, starting at once.
 */
package taldarel.shared.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import taldarel.model.Attachment

/**
 * Plays the url of the Attachment passed as the "item" extra.
 */
class VideoPlayerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the "item" extra is missing or is not an Attachment, and newIntent
        // adds no extra, so callers must put one themselves.
        val item = intent.getSerializableExtra("item") as Attachment
        title = item.title
        val videoView = VideoView(this)
        setContentView(videoView)
        videoView.setMediaController(MediaController(this))
        videoView.setVideoURI(Uri.parse(item.url))
        videoView.start()
    }

    companion object {
        fun newIntent(context: Context) = Intent(context, VideoPlayerActivity::class.java)
    }
}
