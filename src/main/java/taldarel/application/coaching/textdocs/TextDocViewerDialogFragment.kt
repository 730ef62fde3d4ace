package taldarel.application.coaching.textdocs

import androidx.fragment.app.DialogFragment
import taldarel.model.Attachment

class TextDocViewerDialogFragment(private val item: Attachment) : DialogFragment()
