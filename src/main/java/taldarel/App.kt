/*
 * Saves the application context into a static lateinit field in onCreate, and reading it before
 * then throws.
 */
package taldarel

import android.app.Application
import android.content.Context

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
    }

    companion object {
        lateinit var appContext: Context
    }
}
