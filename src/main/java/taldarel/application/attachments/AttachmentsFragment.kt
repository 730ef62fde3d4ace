package taldarel.application.attachments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lists the attachments by title; a tap opens one.
 */
class AttachmentsFragment(private val viewModel: AttachmentsViewModel) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("Attachments")
            .setItems(viewModel.attachments.map { it.title }.toTypedArray()) { _, index ->
                // Dismissed first: it pops this dialog's back stack entry, which would take what opens next with it
                dismiss()
                viewModel.select(viewModel.attachments[index])
            }
            .setNegativeButton("Close", null)
            .create()
}
