/*
 * Stores one chapter download row in LocalDatabase and also parses such rows from JSON. The
 * internal id is auto-incremented, while status defaults to -1 and the string fields default to
 * null.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = LocalDatabase::class)
data class ChapterDownloadModel(
    @Column @PrimaryKey(autoincrement = true)
    var internalId: Long = 0,
    @Column
    var status: Int? = -1,
    @Column
    var id: String? = null,
    @Column
    var mangaId: String? = null,
    @Column
    var chapterNumber: String? = null,
    @Column
    var url: String? = null
) : BaseModel() {
    class Deserializer : ResponseDeserializable<Array<ChapterDownloadModel>> {
        /**
         * Gson maps the whole JSON array to an array of models, and returns null for empty
         * content, so callers must handle null.
         */
        override fun deserialize(content: String): Array<ChapterDownloadModel>? =
            Gson().fromJson(content, Array<ChapterDownloadModel>::class.java)
    }
}
