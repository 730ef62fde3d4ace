package taldarel.model

// A message the assessment page posts through the androidApp bridge
data class WebviewAssessmentResponse(
    val event: String?,
    val saved: Boolean?,
    val sheets: List<RecordSheet>?,
    val sheetId: String?,
    val testId: String?
)
