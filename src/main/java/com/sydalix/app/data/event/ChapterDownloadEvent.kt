/*
 * Wraps a single message string in an immutable event object.
 */
package com.sydalix.app.data.event

class ChapterDownloadEvent(
    val message: String
)
