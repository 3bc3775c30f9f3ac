package com.sydalix.app.data.model

import com.raizlabs.android.dbflow.structure.BaseModel

/**
 * Every parameter has a default, so Gson gets a no-arg constructor and missing fields keep these
 * defaults.
 */
data class InfoModel(
    var internalId: Long = 0,
    var id: String? = null,
    var url: String? = null,
    var coverImage: String? = null,
    var title: String? = null,
    var description: String? = null
) : BaseModel()
