/*
 * Maps a LocalDatabase table row that pairs a nullable manga id with a nullable chapter number
 * under an auto-incremented internal id defaulting to zero.
 */
package com.sydalix.app.data.model

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = LocalDatabase::class)
data class ChapterAlreadyReadModel(
    @Column @PrimaryKey(autoincrement = true)
    var internalId: Long = 0,
    @Column
    var mangaId: String? = null,
    @Column
    var chapterNumber: String? = null
) : BaseModel()
