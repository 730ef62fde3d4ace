package taldarel.coordinators

import androidx.lifecycle.ViewModel

import com.taldarel.ptd.R

import taldarel.application.schedule.ScheduleViewModel
import taldarel.application.schedule.day.ScheduleDayFragment
import taldarel.application.schedule.week.ScheduleWeekFragment

object ScheduleCoordinator : EventCoordinator() {
    private var scheduleVM: ScheduleViewModel? = null

    // One view model shared by the day and week screens
    val scheduleViewModel: ScheduleViewModel get() {
        if (scheduleVM == null)
            scheduleVM = create(ScheduleViewModel::class.java)
        return scheduleVM as ScheduleViewModel
    }

    fun showDay() {
        scheduleViewModel.fetchItems()
        fragmentManager.beginTransaction()
            .replace(R.id.mainContainer, ScheduleDayFragment())
            .addToBackStack(null)
            .commit()
    }

    fun showWeek() {
        scheduleViewModel.fetchItems()
        fragmentManager.beginTransaction()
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
