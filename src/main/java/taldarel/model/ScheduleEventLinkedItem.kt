package taldarel.model

import java.io.Serializable

data class ScheduleEventLinkedItem(
    val id: Int,
    val title_2: String?,
    val url: String?,
    val data: Map<String, Any>?
) : Serializable
