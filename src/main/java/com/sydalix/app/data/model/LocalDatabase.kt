package com.sydalix.app.data.model

import com.raizlabs.android.dbflow.annotation.Database
import com.sydalix.app.data.config

/**
 * The app's one database, which the models name in @Table. LocalDatabase_Database registers the
 * seven table adapters under this name and version.
 */
@Database(name = config.NAME, version = config.VERSION)
object LocalDatabase
