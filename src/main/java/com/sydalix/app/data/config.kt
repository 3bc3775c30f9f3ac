/*
 * Holds a version number and a database name as compile-time constants.
 */
package com.sydalix.app.data

object config {
    const val VERSION = 1
    const val NAME = "CucungukDB_Sydalix_2"
}
