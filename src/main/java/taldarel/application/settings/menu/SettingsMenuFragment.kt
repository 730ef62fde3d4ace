/*
 * Shows a full-screen settings dialog with the profile image, a schedule-events switch, an
 * alert-time picker and a logout button, reading and writing each setting through UserPreferences.
 * A new profile image comes from the camera or a content picker. Runtime permissions are checked
 * through EasyPermissions, and the picked image returns in onActivityResult. There it is packed
 * into a multipart body and uploaded through the view model, whose callback stores the returned
 * value on the current user and reloads the image. The stored user type and the viewAsTrainer
 * argument decide which user's image is shown and which panels are visible or blocked.
 */
package taldarel.application.settings.menu

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import com.taldarel.ptd.R

import java.io.ByteArrayOutputStream

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import taldarel.application.authentication.trainer.TrainerIntroductionFragment
import taldarel.coordinators.DashboardCoordinator
import taldarel.model.AlertTime
import taldarel.model.UserType
import taldarel.store.UserPreferences

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report grants and denials back to this fragment.
 */
class SettingsMenuFragment: DialogFragment(), EasyPermissions.PermissionCallbacks {

    // Kept in the arguments, which the system hands back when it re-creates the fragment
    private val viewAsTrainer: Boolean
        get() = requireArguments().getBoolean(VIEW_AS_TRAINER)

    /**
     * Request codes that let onActivityResult tell a picked file from a camera capture; the
     * permission codes 201 and 203 are a separate set, matched in onPermissionsGranted.
     */
    private val SELECT_FILE = 100
    private val REQUEST_PHOTO = 101

    /**
     * Taken from DashboardCoordinator in onCreate; the view fields below are assigned in
     * onActivityCreated, and reading any of them earlier throws.
     */
    private lateinit var viewModel: SettingsMenuViewModel
    private lateinit var profileImage: ImageView
    private lateinit var scheduleSwitch: Switch

    /**
     * Assigned only when the disabled alert is tapped.
     */
    private lateinit var  trainerIntro: TrainerIntroductionFragment

    private lateinit var prefs: UserPreferences

    private lateinit var alertContainer: LinearLayout
    private lateinit var selectedAlert: TextView
    /**
     * Set by the host and called after each completed upload. A fragment the system re-created has
     * none, so the call is skipped.
     */
    var didUpdateProfileImage: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_settings_menu, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run in onCreate so the dialog is built with the full-screen theme.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
        viewModel = DashboardCoordinator.settingsViewModel
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        prefs = UserPreferences()
        profileImage = requireView().findViewById(R.id.profile_image)
        scheduleSwitch = requireView().findViewById(R.id.schedule_switch)
        selectedAlert = requireView().findViewById(R.id.alert_selected)
        alertContainer = requireView().findViewById(R.id.alert_container)

        // Clips the image to its view's outline, so the background shape also shapes the picture.
        profileImage.clipToOutline = true

        // A trainer viewing as trainer, and any client, see the current user's image. Every other
        // case, including a trainer not viewing as trainer, loads trainerViewingAsClient's image.
        if (prefs.userType == UserType.trainer && viewAsTrainer) {
            Glide.with(this.profileImage)
                .load(prefs.currentUser?.profile_image)
                .transform(CenterCrop())
                .into(this.profileImage)
        }
        else if (prefs.userType == UserType.client) {
            Glide.with(this.profileImage)
                .load(prefs.currentUser?.profile_image)
                .transform(CenterCrop())
                .into(this.profileImage)
        }
        else {
            Glide.with(this.profileImage)
                .load(prefs.trainerViewingAsClient?.profile_image)
                .transform(CenterCrop())
                .into(this.profileImage)
        }

        // Set before the change listener is attached below, so this initial value is not written
        // straight back to the preferences.
        scheduleSwitch.isChecked = prefs.scheduleEvents

        selectedAlert.text = AlertTime.alertTimeForId(prefs.scheduleEventTime).label

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
        // Returning true marks every toolbar menu click as handled, with no action taken.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { true }
        profileImage.setOnClickListener { chooseMediaDialog() }
        requireView().findViewById<TextView>(R.id.edit_profile).setOnClickListener { chooseMediaDialog() }
        // Saves the switch's new checked state on every toggle.
        scheduleSwitch.setOnCheckedChangeListener { compoundButton, booleanState -> prefs.scheduleEvents = scheduleSwitch.isChecked }
        requireView().findViewById<Button>(R.id.log_out_btn).setOnClickListener { viewModel.didSelectLogout() }
        alertContainer.setOnClickListener {
            // Let the user pick when scheduled events should alert
            val alertTimes = AlertTime.values()
            // The list follows AlertTime.values() order, so the tapped index selects the same
            // entry in alertTimes. Its id is stored and its label is shown.
            AlertDialog.Builder(context)
                .setItems(alertTimes.map { it.label }.toTypedArray()) { _, index ->
                    prefs.scheduleEventTime = alertTimes[index].id
                    selectedAlert.text = alertTimes[index].label
                }
                .show()
        }

        // The content blocker is only shown to trainers not viewing as trainer
        requireView().findViewById<ConstraintLayout>(R.id.contentBlocker).visibility = View.GONE
        // Clients keep the settings panel visible and the blocker hidden. A trainer viewing as
        // trainer loses the settings panel, and a trainer not viewing as trainer gets the blocker,
        // whose alert opens the trainer introduction.
        if (prefs.userType == UserType.trainer) {
            if (viewAsTrainer) {
                requireView().findViewById<LinearLayout>(R.id.settingsPanel).visibility = View.GONE
            }
            else {
                requireView().findViewById<ConstraintLayout>(R.id.contentBlocker).visibility =
                    View.VISIBLE

                requireView().findViewById<ConstraintLayout>(R.id.disabledAlert).setOnClickListener {
                    showTrainerIntro()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed pickers return another result code and leave everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            val selectedFile: Uri? = data?.data

            if (requestCode == SELECT_FILE && selectedFile != null) {
                // Throws if the fragment is no longer attached to an activity.
                val inputStream = activity!!.contentResolver.openInputStream(selectedFile)

                if (inputStream != null) {
                    val mediaType = "image/jpeg".toMediaType()
                    // The whole file is read into memory and labelled image/jpeg whatever its real
                    // image type.
                    val fileRequestBody = inputStream.use { it.readBytes() }.toRequestBody(mediaType)
                    // Sent next to the file as a plain-text form value.
                    val typePart = "image".toRequestBody("text/plain".toMediaType())

                    // The form field is always user_image with the file name user_image.jpg,
                    // whichever source the image came from.
                    val imagePart =
                        MultipartBody.Part.createFormData("user_image", "user_image.jpg", fileRequestBody)

                    // The callback gets the new image value. If there is no current user, nothing
                    // is stored, and the reload below loads null. Reassigning prefs.currentUser
                    // hands the edited user back to the preferences.
                    viewModel.uploadProfileImage(imagePart, typePart) {
                        val user = prefs.currentUser
                        user?.profile_image = it
                        prefs.currentUser = user

                        // Loads with a circle crop, while the first load in onActivityCreated uses
                        // CenterCrop.
                        Glide.with(this.profileImage)
                            .load(prefs.currentUser?.profile_image)
                            .apply(RequestOptions.circleCropTransform())
                            .into(this.profileImage)

                        // A fragment the system re-created has no host callback to call.
                        didUpdateProfileImage?.invoke()
                    }

                    // Ends handling once the upload has started. A null stream simply falls
                    // through.
                    return
                }
            }
            else if (requestCode == REQUEST_PHOTO) {
                // A capture intent started without an output Uri returns a small bitmap in the
                // "data" extra.
                val bitmap = data?.extras?.get("data") as Bitmap
                val outputStream = ByteArrayOutputStream()
                // Compresses to JPEG at quality 90 into memory, so the upload needs no file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)

                val mediaType = "image/jpeg".toMediaType()
                val fileRequestBody = outputStream.toByteArray().toRequestBody(mediaType)
                val typePart = "image".toRequestBody("text/plain".toMediaType())
                val imagePart =
                    MultipartBody.Part.createFormData("user_image", "user_image.jpg", fileRequestBody)

                viewModel.uploadProfileImage(imagePart, typePart) {
                    val user = prefs.currentUser
                    user?.profile_image = it
                    prefs.currentUser = user

                    Glide.with(this.profileImage)
                        .load(prefs.currentUser?.profile_image)
                        .apply(RequestOptions.circleCropTransform())
                        .into(this.profileImage)

                    didUpdateProfileImage?.invoke()
                }

                // Safe to free right away, because the bytes were already copied into the request
                // body before the upload was started.
                bitmap.recycle()
            }
        }
    }

    // Handling permissions
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // 201 and 203 match the codes used for the library and camera requests in
        // chooseMediaDialog, so a grant resumes the action the user picked.
        when (requestCode) {
            201 -> {
                showMediaLibrary()
            }

            203 -> {
                showPhotoCamera()
            }
        }
    }

    /**
     * A denial leaves the dialog as it is, with no image chosen.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) { }

    // Image / Video capture
    private fun chooseMediaDialog() {
        val dialog = AlertDialog.Builder(context)

        dialog.setTitle("Edit Profile Image")

        val actions = arrayOf("Take Photo", "Choose from Library")

        // Index 0 and 1 follow the order of actions: camera first, then the library.
        dialog.setItems(actions) { dialogInterface, i ->
            when (i) {
                0 -> {
                    val context = this.context!!
                    // With the camera permission already granted the camera opens at once.
                    // Otherwise the request uses code 203, and a grant opens it through
                    // onPermissionsGranted.
                    if (EasyPermissions.hasPermissions(context, "android.permission.CAMERA")) {
                        showPhotoCamera()
                    }
                    else {
                        EasyPermissions.requestPermissions(this, "Lorem ipsum dolor", 203, "android.permission.CAMERA")
                    }
                }

                1 -> {
                    val context = this.context!!
                    // Same pattern as the camera branch, with storage permission and code 201.
                    if (EasyPermissions.hasPermissions(context, "android.permission.READ_EXTERNAL_STORAGE")) {
                        showMediaLibrary()
                    }
                    else {
                        EasyPermissions.requestPermissions(this, "Lorem ipsum dolor", 201, "android.permission.READ_EXTERNAL_STORAGE")
                    }
                }
            }
        }

        // Back, outside taps and the Cancel button all close the chooser without picking.
        dialog.setCancelable(true)
        dialog.setNeutralButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }

        dialog.create().show()
    }

    private fun showPhotoCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    private fun showMediaLibrary() {
        // GET_CONTENT returns a content Uri, which onActivityResult reads through the content
        // resolver.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // The wildcard type is narrowed by EXTRA_MIME_TYPES to images.
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*"))
        startActivityForResult(intent, SELECT_FILE)
    }

    private fun showTrainerIntro() {
        // Needs the hosting activity. The intro is put on the back stack, so Back dismisses it
        // first.
        val transaction = activity!!.supportFragmentManager.beginTransaction()

        transaction.addToBackStack(null)

        trainerIntro = TrainerIntroductionFragment()
        trainerIntro.show(transaction, "trainerIntro")

        // Dismissing the intro runs an empty handler, leaving this dialog as it was.
        trainerIntro.onDismiss = { }
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window

        // Done in onStart because the dialog's window exists by then. MATCH_PARENT on both axes
        // fills the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Setting the animations to use on showing and hiding the dialog
        window?.setWindowAnimations(R.style.AppTheme_Slide)
    }

    companion object {
        private const val VIEW_AS_TRAINER = "viewAsTrainer"

        @JvmStatic
        fun newInstance(trainer: Boolean) = SettingsMenuFragment().apply {
            arguments = Bundle().apply {
                putBoolean(VIEW_AS_TRAINER, trainer)
            }
        }
    }
}
