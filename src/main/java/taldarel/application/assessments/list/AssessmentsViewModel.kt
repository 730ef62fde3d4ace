/*
 * Fetches assessments for the trainer and client ids in user preferences. Both ids are read on
 * each call, so a change of client applies to the next fetch.
 */
package taldarel.application.assessments.list

import androidx.lifecycle.ViewModel
import taldarel.model.Assessment
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult
import taldarel.store.UserPreferences

class AssessmentsViewModel(val didSelect: (Assessment) -> Unit) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // A failed fetch lists nothing
    fun fetchItems(complete: (List<Assessment>) -> Unit) {
        val identifiers = UserPreferences().identifiers
        api.getAssessments(identifiers.trainer, identifiers.client).enqueueResult { complete(it.getOrDefault(listOf())) }
    }
}
