package taldarel.coordinators

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

import com.taldarel.ptd.R

import taldarel.application.forms.list.FormsFragment
import taldarel.application.forms.list.FormsViewModel

object TrackingCoordinator : EventCoordinator() {
    private lateinit var activity: FragmentActivity

    val formsViewModel: FormsViewModel
        get() = create(FormsViewModel::class.java)

    override fun start(activity: FragmentActivity) {
        super.start(activity)
        this.activity = activity
    }

    override fun update(activity: FragmentActivity) {
        this.activity = activity
        super.update(activity)
    }

    fun showForms() {
        activity.supportFragmentManager.beginTransaction()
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
