/*
 * Keeps the signed-in user type, three users as Gson JSON and two schedule settings in the default
 * shared preferences. Every property reads or writes the preferences afresh on each access.
 * identifiers is derived from the stored type and users on each read, so it reflects any later
 * set. reset clears the whole default file, including the token that JWTToken keeps there.
 */
package taldarel.store

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import taldarel.App
import taldarel.model.User
import taldarel.model.UserType

/**
 * The signed-in state, kept in the default shared preferences.
 */
class UserPreferences {
    /**
     * This is a getter, so each access fetches the preferences through App.appContext instead of
     * holding them.
     */
    private val sharedPreferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(App.appContext)

    /**
     * A client works with its trainer and itself; a trainer with itself and the client it views as.
     */
    val identifiers: Identifiers get() = when (userType) {
        // For example, a trainer with id 5 viewing client 9 gets Identifiers(5, 9). Any other
        // type, or none, takes the trainer from selectedTrainer and the client from currentUser.
        UserType.trainer -> Identifiers(currentUser?.id, trainerViewingAsClient?.id)
        else -> Identifiers(selectedTrainer?.id, currentUser?.id)
    }

    /**
     * valueOf throws on a stored name that matches no UserType, and setting null removes the key.
     */
    var userType: UserType?
        get() = sharedPreferences.getString(KEY_USER_TYPE, null)?.let { UserType.valueOf(it) }
        set(value) = sharedPreferences.edit().putString(KEY_USER_TYPE, value?.name).apply()

    var currentUser: User?
        get() = getUser(KEY_CURRENT_USER)
        set(value) = setUser(KEY_CURRENT_USER, value)

    var selectedTrainer: User?
        get() = getUser(KEY_SELECTED_TRAINER)
        set(value) = setUser(KEY_SELECTED_TRAINER, value)

    var trainerViewingAsClient: User?
        get() = getUser(KEY_VIEWING_AS_CLIENT)
        set(value) = setUser(KEY_VIEWING_AS_CLIENT, value)

    var scheduleEvents: Boolean
        get() = sharedPreferences.getBoolean(KEY_SCHEDULE_EVENTS, false)
        set(value) = sharedPreferences.edit().putBoolean(KEY_SCHEDULE_EVENTS, value).apply()

    // An AlertTime id
    var scheduleEventTime: Int
        get() = sharedPreferences.getInt(KEY_SCHEDULE_EVENT_TIME, 0)
        set(value) = sharedPreferences.edit().putInt(KEY_SCHEDULE_EVENT_TIME, value).apply()

    fun reset() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * A missing key gives a null string, which Gson turns into a null User.
     */
    private fun getUser(key: String): User? =
        Gson().fromJson(sharedPreferences.getString(key, null), User::class.java)

    private fun setUser(key: String, user: User?) {
        sharedPreferences.edit().putString(key, user?.let { Gson().toJson(it) }).apply()
    }

    companion object {
        private const val KEY_USER_TYPE = "ptd.user.type"
        private const val KEY_CURRENT_USER = "ptd.user.current"
        private const val KEY_SELECTED_TRAINER = "ptd.user.trainer"
        private const val KEY_VIEWING_AS_CLIENT = "ptd.user.viewing.client"
        private const val KEY_SCHEDULE_EVENTS = "ptd.schedule.events"
        private const val KEY_SCHEDULE_EVENT_TIME = "ptd.schedule.event.time"
    }
}
