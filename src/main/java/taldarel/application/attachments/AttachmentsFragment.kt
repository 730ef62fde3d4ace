package taldarel.application.attachments

import androidx.fragment.app.DialogFragment

class AttachmentsFragment(private val viewModel: AttachmentsViewModel) : DialogFragment()
