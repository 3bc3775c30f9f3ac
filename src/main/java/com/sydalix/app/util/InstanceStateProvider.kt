/*
 * Property delegates that store a value in a Bundle under the property's name and also keep it in
 * memory. setValue writes both copies. NotNull and Nullable read through getAndCache, which falls
 * back to the Bundle.
 */
package com.sydalix.app.util

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable
import kotlin.reflect.KProperty

open class InstanceStateProvider<T> constructor(private val savable: Bundle) {

    private var cache: T? = null

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        cache = value
        if (value == null) {
            savable.remove(property.name)
            return
        }

        // Int, Long and Float are also Serializable, so they must be matched before that branch; a
        // value matching no branch stays only in cache.
        when (value) {
            is Int -> savable.putInt(property.name, value)
            is Long -> savable.putLong(property.name, value)
            is Float -> savable.putFloat(property.name, value)
            is String -> savable.putString(property.name, value)
            is Bundle -> savable.putBundle(property.name, value)
            is Serializable -> savable.putSerializable(property.name, value)
            is Parcelable -> savable.putParcelable(property.name, value)
            else -> { }
        }
    }

    /**
     * Reads the Bundle only while cache is null; a missing key returns null and nothing is cached.
     */
    protected fun getAndCache(key: String): T? {
        var tmp = cache
        if (tmp == null) {
            @Suppress("UNCHECKED_CAST")
            tmp = (savable.get(key) ?: return tmp) as T
            cache = tmp
        }
        return tmp
    }

    class NotNull<T>(savable: Bundle, private val defaultValue: T) : InstanceStateProvider<T>(savable) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            // An absent key yields defaultValue, which is neither cached nor saved.
            return getAndCache(property.name) ?: defaultValue
        }
    }

    class Nullable<T>(savable: Bundle) : InstanceStateProvider<T>(savable) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return getAndCache(property.name)
        }
    }
}
