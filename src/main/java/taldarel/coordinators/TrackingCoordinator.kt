package taldarel.coordinators

import androidx.lifecycle.ViewModel

import com.taldarel.ptd.R

import taldarel.application.forms.list.FormsFragment
import taldarel.application.forms.list.FormsViewModel

object TrackingCoordinator : EventCoordinator() {

    val formsViewModel: FormsViewModel
        get() = create(FormsViewModel::class.java)

    fun showForms() {
        fragmentManager.beginTransaction()
            .replace(R.id.mainContainer, FormsFragment.newInstance())
            .addToBackStack(null)
            .commit()
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != FormsViewModel::class.java) return super.create(modelClass)
        @Suppress("UNCHECKED_CAST")
        return FormsViewModel(this::showForm) as T
    }
}
