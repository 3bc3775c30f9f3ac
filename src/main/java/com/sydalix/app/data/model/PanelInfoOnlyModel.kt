/*
 * Holds two integer values and an optional title and subtitle as one immutable value.
 */
package com.sydalix.app.data.model

data class PanelInfoOnlyModel(
    val background: Int,
    val color: Int,
    val title: String?,
    val subtitle: String?
)
