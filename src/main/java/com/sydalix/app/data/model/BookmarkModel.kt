/*
 * Maps a LocalDatabase table row that holds one nullable manga id under an auto-incremented
 * internal id, which defaults to zero until the row is inserted.
 */
package com.sydalix.app.data.model

import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import com.raizlabs.android.dbflow.structure.BaseModel

@Table(database = LocalDatabase::class)
data class BookmarkModel(
    @Column @PrimaryKey(autoincrement = true)
    var internalId: Long = 0,
    @Column
    var mangaId: String? = null
) : BaseModel()
