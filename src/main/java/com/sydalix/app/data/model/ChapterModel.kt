/*
 * Stores a chapter's id, title, time and manga id in LocalDatabase and parses chapter arrays from
 * JSON with Gson. chapterNumber, chapterKey and isChecked carry ColumnIgnore, so they are kept
 * only in memory and are not restored when a row is loaded from the database.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.ColumnIgnore
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = LocalDatabase::class)
data class ChapterModel(
    @Column @PrimaryKey(autoincrement = true)
    var internalId: Long = 0,
    @Column
    var id: String? = null,
    @Column
    var title: String? = null,
    @Column
    var time: String? = null,
    @Column
    var mangaId: String? = null,
    @ColumnIgnore
    var chapterNumber: String? = null,
    @ColumnIgnore
    var chapterKey: String? = null,
    @ColumnIgnore
    var isChecked: Boolean = false
) : BaseModel() {
    class Deserializer : ResponseDeserializable<Array<ChapterModel>> {
        /**
         * Returns null when content is empty, so callers must check before using the array.
         */
        override fun deserialize(content: String): Array<ChapterModel>? =
            Gson().fromJson(content, Array<ChapterModel>::class.java)
    }
}
