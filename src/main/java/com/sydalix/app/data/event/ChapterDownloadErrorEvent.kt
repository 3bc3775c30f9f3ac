/*
 * Wraps a single error message string in an immutable event object.
 */
package com.sydalix.app.data.event

class ChapterDownloadErrorEvent(val message: String)
