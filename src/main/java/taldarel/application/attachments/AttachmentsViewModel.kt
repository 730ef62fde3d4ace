package taldarel.application.attachments

import androidx.lifecycle.ViewModel
import taldarel.model.Attachment

class AttachmentsViewModel(
    val attachments: List<Attachment>,
    val showVideo: (Attachment) -> Unit,
    val showPdf: (Attachment) -> Unit,
    val showSpreadsheet: (Attachment) -> Unit,
    val showTextDoc: (Attachment) -> Unit
) : ViewModel()
