/*
 * Holds one manga record as mutable fields with defaults, and extends DBFlow's BaseModel. Its
 * nested Deserializer lets Fuel turn a JSON array of these records into an Array<MangaModel>
 * through Gson. Gson matches JSON keys to the property names exactly as written here.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.raizlabs.android.dbflow.structure.BaseModel

data class MangaModel(
    var internalId: Long = 0,
    var id: String? = null,
    var title: String? = null,
    var time: String? = null,
    var mangaId: String? = null,
    var aliasName: String? = null,
    var coverImage: String? = null,
    var author: String? = null,
    var readDirection: String? = null,
    var status: String? = null,
    var published: String? = null,
    var genre: String? = null,
    var summary: String? = null,
    var newChapter: String? = null,
    var hiddenNewChapter: String? = null,
    var lastModified: String? = null,
    var commentPluginCount: Long = 0,
    var showCommentCount: Boolean = false,
    var readStatus: Int = 0
) : BaseModel() {
    class Deserializer : ResponseDeserializable<Array<MangaModel>> {
        override fun deserialize(content: String): Array<MangaModel> {
            // Every constructor parameter has a default, so Kotlin also makes a no-arg constructor
            // and Gson uses it. JSON keys that are absent therefore keep these defaults.
            return Gson().fromJson(content, Array<MangaModel>::class.java)
        }
    }
}
