package taldarel.application.settings.menu

import androidx.lifecycle.ViewModel
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SettingsMenuViewModel(val didSelectLogout: () -> Unit) : ViewModel() {

    fun uploadProfileImage(imagePart: MultipartBody.Part, typePart: RequestBody, complete: (String) -> Unit) {
    }
}
