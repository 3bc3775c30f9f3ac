/*
 * Typed wrappers that read and write single String, Int and Boolean values. Each call looks up the
 * SharedPreferences again. Each write puts one key and saves it with apply, so a later read in the
 * same process sees the new value at once while the disk write finishes in the background.
 */
package com.sydalix.app.util

import android.content.Context

/**
 * All values live in the private file SYDALIX_CUCUNGUK, separate from the default preferences
 * that ScreenOrientation reads.
 */
internal object SharedPreferenceHelper {

    /**
     * Values saved under one file name cannot be read back under another.
     */
    private const val PREF_FILE = "SYDALIX_CUCUNGUK"
    internal fun setSharedPreferenceString(context: Context, key: String, value: String) {
        val sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        editor.putString(key, value)
        editor.apply()
    }

    internal fun setSharedPreferenceInt(context: Context, key: String, value: Int) {
        var sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()

        editor.putInt(key, value)
        editor.apply()
    }

    internal fun setSharedPreferenceBoolean(context: Context, key: String, value: Boolean) {
        var sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        var editor = sharedPreferences.edit()

        editor.putBoolean(key, value)
        editor.apply()
    }

    internal fun getSharedPreferenceString(context: Context, key: String, defValue: String): String {
        val sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

        // Returns defValue when the key is missing; a key that holds a value of another type makes
        // the read throw ClassCastException.
        return sharedPreferences.getString(key, defValue)
    }

    internal fun getSharedPreferenceInt(context: Context, key: String, defValue: Int): Int {
        val sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

        // As with strings, defValue covers only a missing key, not one stored with another type.
        return sharedPreferences.getInt(key, defValue)
    }

    internal fun getSharedPreferenceBoolean(context: Context, key: String, defValue: Boolean): Boolean {
        val sharedPreferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

        return sharedPreferences.getBoolean(key, defValue)
    }
}
