// DataBindingUtil does `new androidx.databinding.DataBinderMapperImpl()`, so this exact name is required.
package androidx.databinding

import android.view.View
import com.taldarel.ptd.R
import com.taldarel.ptd.databinding.FragmentDashboardBinding
import com.taldarel.ptd.databinding.FragmentScheduleDayBinding
import com.taldarel.ptd.databinding.FragmentScheduleWeekBinding

/**
 * Each layout-to-binding pair must also exist below, or that layout gets no binding.
 */
class DataBinderMapperImpl : DataBinderMapper() {
    /**
     * The binding is chosen by layout resource id alone. Any other layout gets null, so adding a
     * layout means adding a branch here.
     */
    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.fragment_dashboard -> FragmentDashboardBinding(component, view)
            R.layout.fragment_schedule_day -> FragmentScheduleDayBinding(component, view)
            R.layout.fragment_schedule_week -> FragmentScheduleWeekBinding(component, view)
            else -> null
        }

    /**
     * Every multi-root request returns null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null
    /**
     * Every tag maps to 0, so no layout is found by tag.
     */
    override fun getLayoutId(tag: String?): Int = 0
    /**
     * Only id 1, which is BR.viewModel, has a name; all others give null.
     */
    override fun convertBrIdToString(localId: Int): String? = if (localId == 1) "viewModel" else null
}
