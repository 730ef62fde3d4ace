package taldarel.application.settings.clientSelect

import androidx.lifecycle.ViewModel
import taldarel.model.User
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult
import taldarel.store.UserPreferences

class ClientSelectViewModel(val clientSelected: () -> Unit) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // The trainer's clients; a failed fetch gives none
    fun fetchClients(complete: (List<User>) -> Unit) {
        api.getClients(UserPreferences().identifiers.trainer).enqueueResult { complete(it.getOrDefault(listOf())) }
    }

    // The trainer views the app as the picked client from now on
    fun select(client: User) {
        UserPreferences().trainerViewingAsClient = client
        clientSelected()
    }
}
