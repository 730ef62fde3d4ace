/*
 * Makes the dialog full-screen in three steps. The style is set in onCreate, before the dialog is
 * built, and the bio goes into the inflated layout. onStart, which runs once the dialog window
 * exists, stretches that window to match its parent and sets slide animations. The toolbar's
 * navigation button dismisses it.
 */
package taldarel.application.dashboard.trainerProfile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.taldarel.ptd.R

/**
 * Full-screen dialog showing the trainer's bio.
 */
class TrainerProfileFragment(private val bio: String) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppTheme_FullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_trainer_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.trainer_bio).text = bio
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        // dialog is null when the fragment is not shown as a dialog, so both calls then do
        // nothing.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.setWindowAnimations(R.style.AppTheme_Slide)
    }
}
