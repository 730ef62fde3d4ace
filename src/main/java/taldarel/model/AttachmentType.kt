package taldarel.model

enum class AttachmentType(val type: String) {
    Pdf("pdf"),
    Doc("doc"),
    Video("video"),
    Spreadsheet("spreadsheet")
}
