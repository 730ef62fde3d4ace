/*
 * Defines a closed set of tracking menu entries as singleton objects, each with a display title
 * and a drawable icon chosen by exhaustive `when` branches. The companion maps type strings to
 * entries.
 */
package taldarel.model

import com.taldarel.ptd.R
import java.io.Serializable

sealed class TrackingMenuItem : Serializable {

    object ProgressPhotos : TrackingMenuItem()
    object AdherenceChart : TrackingMenuItem()
    object FoodDiary : TrackingMenuItem()
    object ResultTracking : TrackingMenuItem()
    object Habits : TrackingMenuItem()
    object Forms : TrackingMenuItem()
    object Assessments : TrackingMenuItem()

    /**
     * Computed on every access. Because the class is sealed, adding a subtype without a branch
     * here and in `icon` fails to compile.
     */
    val title: String
        get() = when (this) {
            is ProgressPhotos -> "Progress Photos"
            is AdherenceChart -> "Meal Adherence"
            is FoodDiary -> "Food Diary"
            is ResultTracking -> "Result Tracking"
            is Habits -> "Habits"
            is Forms -> "Forms"
            is Assessments -> "Assessments"
        }

    val icon: Int
        get() = when (this) {
            is ProgressPhotos -> R.drawable.icon_progress_photos
            is AdherenceChart -> R.drawable.icon_meal_adherence
            is FoodDiary -> R.drawable.icon_food_diary
            is ResultTracking -> R.drawable.icon_tracking
            is Habits -> R.drawable.icon_habits
            is Forms -> R.drawable.icon_text
            is Assessments -> R.drawable.icon_assessment
        }

    companion object {
        /**
         * Matching is exact and case-sensitive, and the keys differ from the titles: "Results
         * Tracking" gives ResultTracking, whose title is "Result Tracking". Any other string,
         * including an empty one, falls back to Habits, so Forms and Assessments are never
         * returned here.
         */
        fun itemForType(type: String): TrackingMenuItem {
            return when (type) {
                "Habits" -> Habits
                "Adherence Chart" -> AdherenceChart
                "Food Diary" -> FoodDiary
                "Progress Photos" -> ProgressPhotos
                "Results Tracking" -> ResultTracking
                else -> Habits
            }
        }
    }
}
