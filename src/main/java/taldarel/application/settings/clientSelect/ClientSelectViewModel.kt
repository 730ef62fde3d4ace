package taldarel.application.settings.clientSelect

import androidx.lifecycle.ViewModel

class ClientSelectViewModel(val clientSelected: () -> Unit) : ViewModel()
