package taldarel.application.settings.menu

import android.util.Log
import androidx.lifecycle.ViewModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import taldarel.networking.NetworkProvider
import taldarel.networking.enqueueResult

class SettingsMenuViewModel(val didSelectLogout: () -> Unit) : ViewModel() {
    private val api = NetworkProvider.ptdApi()

    // Hands back the url the uploaded image is now served at
    fun uploadProfileImage(imagePart: MultipartBody.Part, typePart: RequestBody, complete: (String?) -> Unit) {
        api.uploadProfileImage(imagePart, typePart).enqueueResult { result ->
            result.onSuccess { complete(it.profile_image) }
                .onFailure { Log.i("profile image", it.message ?: "") }
        }
    }
}
