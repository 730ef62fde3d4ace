/*
 * A dialog fragment that asks for the camera permission if needed, starts the system video
 * capture, reads the returned video into memory and passes it as a multipart part to the
 * subclass's upload. onCreate starts the flow, and EasyPermissions routes the permission answer to
 * onPermissionsGranted or onPermissionsDenied. onActivityResult takes the recording. The dialog's
 * message moves from recording to uploading, and then either to a failure note or the dialog
 * closes.
 */
package taldarel.shared.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import pub.devrel.easypermissions.EasyPermissions

/**
 * Records a video with the camera app and hands it on to upload; closes once it is sent.
 */
abstract class VideoRecordFragment : DialogFragment(), EasyPermissions.PermissionCallbacks {

    private val REQUEST_VIDEO = 102
    private val REQUEST_CAMERA = 204

    abstract fun upload(video: MultipartBody.Part, done: (Boolean) -> Unit)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a first creation starts the flow, so a restored fragment does not open the camera a
        // second time.
        if (savedInstanceState != null) return
        if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.CAMERA)) {
            recordVideo()
        } else {
            EasyPermissions.requestPermissions(this, "The camera records the video.", REQUEST_CAMERA, Manifest.permission.CAMERA)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle("Video").setMessage("Recording…").create()

    private fun recordVideo() {
        startActivityForResult(Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled recording closes the dialog and sends nothing
        if (requestCode != REQUEST_VIDEO || resultCode != Activity.RESULT_OK || uri == null) return dismiss()
        // The whole video is held as one byte array, and a uri that cannot be opened also closes
        // the dialog.
        val bytes = requireContext().contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: return dismiss()
        (dialog as? AlertDialog)?.setMessage("Uploading…")
        // The part is named "video" with file name video.mp4. On failure the callback keeps the
        // dialog open so the failure message stays visible.
        upload(MultipartBody.Part.createFormData("video", "video.mp4", bytes.toRequestBody("video/mp4".toMediaType()))) { sent ->
            if (sent) dismiss() else (dialog as? AlertDialog)?.setMessage("The upload failed.")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw answer into a call to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) = recordVideo()

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) = dismiss()
}
