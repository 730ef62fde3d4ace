/*
 * Shows a full-screen dialog that greets the selected trainer, explains what the app offers
 * trainers and links out to the web app. onCreate sets the full-screen theme, onCreateView
 * inflates the layout, onActivityCreated fills the labels and wires the link and toolbar, and
 * onStart stretches the window to the whole screen with a slide animation. The views are only
 * looked up once onCreateView has produced them. A host can set onDismiss to learn when the
 * toolbar's navigation button closes the dialog.
 */
package taldarel.application.authentication.trainer

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.taldarel.ptd.R
import taldarel.store.UserPreferences

class TrainerIntroductionFragment : DialogFragment() {

    private lateinit var prefs: UserPreferences
    /**
     * Run just before dismiss() when the toolbar navigation button is pressed; when null, nobody
     * is told of the close.
     */
    var onDismiss: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trainer_introduction, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before the dialog is built, or the full-screen theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prefs = UserPreferences()

        // Greet the selected trainer and explain the app's scope
        val greetingLabel = requireView().findViewById<TextView>(R.id.trainer_intro_heading)
        // With no selected trainer or a null first name, name is empty and the heading reads
        // "Welcome " with nothing after it.
        val name = prefs.selectedTrainer?.first_name ?: ""
        greetingLabel.text = String.format("Welcome %s", name)
        val infoLabel = requireView().findViewById<TextView>(R.id.trainer_intro_info)
        infoLabel.text = "This app is primarily a client app. The main function of the app for trainers is easy messaging with clients and recording results while in face to face sessions.\n\nFor all trainer functionality login to the web app here"

        requireView().findViewById<TextView>(R.id.trainer_intro_website).apply {
            setOnClickListener {
                // A view intent for the URL, which the browser opens.
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.fitcoach.example"))
                startActivity(intent)
            }
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationOnClickListener {
                // The callback runs before dismiss(), so the host hears of the close while the
                // fragment is still attached.
                onDismiss?.invoke()
                dismiss()
            }
            // Every menu item click is reported as handled and does nothing else.
            setOnMenuItemClickListener { true }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window is sized here because the dialog and its window exist by onStart; this makes
        // it fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment TrainerIntroductionFragment.
         */
        @JvmStatic
        fun newInstance() =
            TrainerIntroductionFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
