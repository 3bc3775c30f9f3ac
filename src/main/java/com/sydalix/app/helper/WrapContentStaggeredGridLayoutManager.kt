package com.sydalix.app.helper

import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The staggered grid the manga lists share; StaggeredGridLayoutManager already measures a
 * wrap_content grid to its rows, so nothing is added.
 */
class WrapContentStaggeredGridLayoutManager(spanCount: Int, orientation: Int) :
    StaggeredGridLayoutManager(spanCount, orientation)
