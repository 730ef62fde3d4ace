/*
 * Fetches forms for the trainer and client ids read from user preferences on each call. didSelect
 * is a var, so whoever holds the view model can swap the callback after construction.
 */
package taldarel.application.forms.list

import androidx.lifecycle.ViewModel
import taldarel.model.AdminForm
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult
import taldarel.store.UserPreferences

class FormsViewModel(var didSelect: (AdminForm) -> Unit) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // A failed fetch lists nothing
    fun fetchItems(complete: (List<AdminForm>) -> Unit) {
        val identifiers = UserPreferences().identifiers
        api.getForms(identifiers.trainer, identifiers.client).enqueueResult { complete(it.getOrDefault(listOf())) }
    }
}
