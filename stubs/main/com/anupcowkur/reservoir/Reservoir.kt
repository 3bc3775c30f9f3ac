// Stand-in for Reservoir (com.anupcowkur.reservoir): a disk cache of values kept as Gson JSON, one
// file per key under the app's cache folder, bounded by the size given to init. The async calls
// work on one background thread, in the order they were made, and answer on the main thread.
package com.anupcowkur.reservoir

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.Executors

object Reservoir {

    private val gson = Gson()
    private val executor = Executors.newSingleThreadExecutor()
    private lateinit var folder: File
    private var maxSize: Long = 0

    /** Opens the cache folder; [size] is the most bytes the cached files may take together. */
    @Throws(IOException::class)
    fun init(context: Context, size: Long) {
        val dir = File(context.cacheDir, "reservoir")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create $dir")
        folder = dir
        maxSize = size
    }

    /** Writes [value] as JSON under [key], dropping the oldest entries while over the size. */
    @Throws(IOException::class)
    private fun put(key: String, value: Any?) {
        fileOf(key).writeText(gson.toJson(value))
        val files = folder.listFiles()!!.sortedBy { it.lastModified() }.toMutableList()
        var total = files.sumOf { it.length() }
        while (total > maxSize && files.size > 1) {
            val oldest = files.removeAt(0)
            total -= oldest.length()
            oldest.delete()
        }
    }

    /** Reads the value under [key] as [typeOfT]; null when nothing is kept under it. */
    @Throws(IOException::class)
    private fun <T> get(key: String, typeOfT: Type): T? {
        val file = fileOf(key)
        if (!file.exists()) return null
        return gson.fromJson<T>(file.readText(), typeOfT)
    }

    fun putAsync(key: String, value: Any?, callback: ReservoirPutCallback) {
        executor.execute {
            try {
                put(key, value)
                onMain { callback.onSuccess() }
            } catch (e: Exception) {
                onMain { callback.onFailure(e) }
            }
        }
    }

    fun <T> getAsync(key: String, typeOfT: Type, callback: ReservoirGetCallback<T>) {
        executor.execute {
            try {
                val value = get<T>(key, typeOfT)
                onMain { callback.onSuccess(value) }
            } catch (e: Exception) {
                onMain { callback.onFailure(e) }
            }
        }
    }

    // The key is hex-encoded so any key makes a valid file name.
    private fun fileOf(key: String) =
        File(folder, key.toByteArray().joinToString("") { "%02x".format(it) })

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
