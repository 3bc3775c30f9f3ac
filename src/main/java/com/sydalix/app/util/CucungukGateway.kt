/*
 * Builds request URL strings from encrypted string resources: each property or method reads one
 * resource and decrypts it through lookup, using the package name as the key, and every one except
 * tampan and keren then passes the result through wrapUidAndVersion. getChapter and
 * getChapterPanel also fill bracketed placeholders such as [mangaId] during decryption. Every
 * access reads and decrypts the resource again, and a decryption failure propagates to the caller.
 */
package com.sydalix.app.util

import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.auth.FirebaseAuth
import com.sydalix.app.R

class CucungukGateway(private val _context: Context) {
    /**
     * Unlike the members below, tampan and keren are returned decrypted but without the version
     * and uid query parameters.
     */
    val tampan: String
    get() {
        val e_tampan = _context.resources.getString(R.string.e_tampan)
        return e_tampan.lookup(_context)
    }

    val keren: String
    get() {
        val e_keren = _context.resources.getString(R.string.e_keren)
        return e_keren.lookup(_context)
    }

    val status: String
    get() {
        val e_status = _context.resources.getString(R.string.e_status)
        return wrapUidAndVersion(e_status.lookup(_context))
    }

    val server: String
    get() {
        val e_server = _context.resources.getString(R.string.e_server)
        return wrapUidAndVersion(e_server.lookup(_context))
    }

    val manga: String
    get() {
        val e_manga = _context.resources.getString(R.string.e_manga)
        return wrapUidAndVersion(e_manga.lookup(_context))
    }

    fun getChapter(mangaId: String): String {
        val e_chapters = _context.resources.getString(R.string.e_chapters)
        return wrapUidAndVersion(e_chapters.lookup(_context, mapOf("mangaId" to mangaId)))
    }

    fun getChapterPanel(mangaId: String, chapterNumber: String): String {
        val e_panels = _context.resources.getString(R.string.e_panels)
        return wrapUidAndVersion(e_panels.lookup(_context, mapOf("mangaId" to mangaId, "chapterNumber" to chapterNumber)))
    }

    val info: String
    get() {
        val e_info = _context.resources.getString(R.string.e_info)
        return wrapUidAndVersion(e_info.lookup(_context))
    }

    /**
     * Adds v (the app versionName) and u (the Firebase uid) only when a user is signed in;
     * otherwise the input comes back unchanged. Example: a URL with no query and version 1.0
     * becomes URL?v=1.0&u=<uid>&, keeping the trailing & that appendUri writes.
     */
    fun wrapUidAndVersion(stringUri: String): String {
        val currentUser = FirebaseAuth.getInstance().currentUser
        var result = stringUri
        if (currentUser != null) {
            var appVersionName: String
            try {
                appVersionName = _context.packageManager.getPackageInfo(
                        _context.packageName, 0).versionName
            } catch(e: PackageManager.NameNotFoundException) {
                // A missing package falls back to this fixed value, so the uid is still appended.
                appVersionName = "hmmm"
                e.printStackTrace()
            }
            try {
                result = StackOverflow26177749.appendUri(stringUri, mapOf("v" to appVersionName, "u" to currentUser.uid))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return result
    }
}
