package taldarel.coordinators

import androidx.fragment.app.FragmentActivity

interface Coordinator {
    fun start(activity: FragmentActivity)
    fun update(activity: FragmentActivity)
}
