/*
 * Builds an alert dialog titled with the attachment's title, with its content as the message and a
 * Close button that has no listener and only dismisses.
 */
package taldarel.application.coaching.textdocs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import taldarel.model.Attachment

/**
 * Shows a doc attachment's text.
 */
class TextDocViewerDialogFragment(private val item: Attachment) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(item.title)
            .setMessage(item.content)
            .setPositiveButton("Close", null)
            .create()
}
