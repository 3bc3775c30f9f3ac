package com.sydalix.app.helper

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The staggered grid the manga lists share; a grid inside a wrap_content parent measures to its
 * rows.
 */
class WrapContentStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation)
