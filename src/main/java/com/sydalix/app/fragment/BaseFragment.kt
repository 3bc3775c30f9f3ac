/*
 * Keeps one private Bundle of fragment state that survives recreation. onSaveInstanceState nests
 * it under the "_state" key, and onCreate copies it back before calling super. Subclasses reach it
 * through the instanceState helpers, which hand this bundle to InstanceStateProvider delegates.
 */
package com.sydalix.app.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.sydalix.app.util.InstanceStateProvider

open class BaseFragment : Fragment() {
    private val savable = Bundle()

    override fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            savable.putAll(getBundle("_state"))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.also { it.putBundle("_state", savable) })
    }

    protected fun <T> instanceState() =
        InstanceStateProvider.Nullable<T?>(savable = savable)

    protected fun <T> instanceState(defaultValue: T) =
        InstanceStateProvider.NotNull(savable = savable, defaultValue = defaultValue)
}
