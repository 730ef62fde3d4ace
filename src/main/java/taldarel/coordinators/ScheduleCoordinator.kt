package taldarel.coordinators

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel

import com.taldarel.ptd.R

import taldarel.application.schedule.ScheduleViewModel
import taldarel.application.schedule.day.ScheduleDayFragment
import taldarel.application.schedule.week.ScheduleWeekFragment

object ScheduleCoordinator : EventCoordinator() {
    private lateinit var activity: FragmentActivity
    private var scheduleVM: ScheduleViewModel? = null

    // One view model shared by the day and week screens
    val scheduleViewModel: ScheduleViewModel get() {
        if (scheduleVM == null)
            scheduleVM = create(ScheduleViewModel::class.java)
        return scheduleVM as ScheduleViewModel
    }

    override fun start(activity: FragmentActivity) {
        super.start(activity)
        this.activity = activity
    }

    override fun update(activity: FragmentActivity) {
        this.activity = activity
        super.update(activity)
    }

    fun showDay() {
        scheduleViewModel.fetchItems()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, ScheduleDayFragment())
            .addToBackStack(null)
            .commit()
    }

    fun showWeek() {
        scheduleViewModel.fetchItems()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.mainContainer, ScheduleWeekFragment())
            .addToBackStack(null)
            .commit()
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass != ScheduleViewModel::class.java) return super.create(modelClass)
        @Suppress("UNCHECKED_CAST")
        return ScheduleViewModel(
            this::showWorkout, this::showAssessment,
            this::showForm, this::showAttachment
        ) as T
    }
}
