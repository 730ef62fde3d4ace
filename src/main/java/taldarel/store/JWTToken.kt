/*
 * Reads and writes one token string in the default shared preferences. Setting null removes the
 * key, and apply writes to disk asynchronously.
 */
package taldarel.store

import android.content.Context
import androidx.preference.PreferenceManager

class JWTToken(context: Context) {
    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    val token: String?
        get() = sharedPreferences.getString(KEY_TOKEN, null)

    fun setToken(token: String?) {
        sharedPreferences.edit().putString(KEY_TOKEN, token).apply()
    }

    companion object {
        private const val KEY_TOKEN = "ptd.jwt.token"
    }
}
