package taldarel.application.forms.list

import androidx.lifecycle.ViewModel
import taldarel.model.AdminForm

class FormsViewModel(var didSelect: (AdminForm) -> Unit) : ViewModel() {

    fun fetchItems(complete: (List<AdminForm>) -> Unit) {
    }
}
