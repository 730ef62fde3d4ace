/*
 * Holds the listed attachments and four openers, one per attachment type, all supplied by whoever
 * builds it. select only dispatches, so what opening means is decided by those callbacks.
 */
package taldarel.application.attachments

import androidx.lifecycle.ViewModel
import taldarel.model.Attachment
import taldarel.model.AttachmentType

class AttachmentsViewModel(
    val attachments: List<Attachment>,
    val showVideo: (Attachment) -> Unit,
    val showPdf: (Attachment) -> Unit,
    val showSpreadsheet: (Attachment) -> Unit,
    val showTextDoc: (Attachment) -> Unit
) : ViewModel() {

    // Opens the attachment by its type; one of no known type opens nothing
    fun select(attachment: Attachment) {
        when (attachment.attachmentType) {
            AttachmentType.Video -> showVideo(attachment)
            AttachmentType.Pdf -> showPdf(attachment)
            AttachmentType.Spreadsheet -> showSpreadsheet(attachment)
            AttachmentType.Doc -> showTextDoc(attachment)
            null -> {}
        }
    }
}
