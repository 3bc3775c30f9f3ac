/*
 * Decrypts the receiver using the package name as the key, optionally filling [name] placeholders.
 */
package com.sydalix.app.util

import android.content.Context

fun String.lookup(context: Context): String {
    return SecurityUtils.decrypt(context.packageName, this)
}

fun String.lookup(context: Context, enums: Map<String, String>): String {
    return SecurityUtils.decrypt(context.packageName, this, enums)
}
