// Hand-written stand-ins for what the data-binding compiler would generate (no annotation processor runs).
package com.taldarel.ptd.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.taldarel.ptd.BR

/**
 * What the generated bindings share: one viewModel variable, whose LiveData fields the subclass
 * registers in bind(); any change of them rebinds on the next frame.
 */
abstract class LiveDataBinding<VM>(component: DataBindingComponent?, root: View, localFieldCount: Int) :
    ViewDataBinding(component as Any?, root, localFieldCount) {
    /**
     * Set by invalidateAll or a field change and cleared when bindings run. It is always read and
     * written under the lock on this.
     */
    private var dirty = false

    var viewModel: VM? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.viewModel)
            // A full rebind registers the new model's LiveData and drops the old model's.
            invalidateAll()
        }

    init {
        // Tags the root with this binding, so DataBindingUtil can find it from the view.
        setRootTag(root)
    }

    override fun invalidateAll() {
        synchronized(this) { dirty = true }
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = synchronized(this) { dirty }

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        @Suppress("UNCHECKED_CAST")
        viewModel = value as VM?
        return true
    }

    /**
     * Any registered LiveData change marks the binding dirty. Returning true asks for a rebind.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean {
        synchronized(this) { dirty = true }
        return true
    }

    override fun executeBindings() {
        // Cleared before bind(), so a change made during bind() still schedules another pass.
        synchronized(this) { dirty = false }
        bind(viewModel)
    }

    protected abstract fun bind(viewModel: VM?)
}
