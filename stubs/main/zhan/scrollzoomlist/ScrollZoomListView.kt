// Stand-in for ScrollZoomListView (zhan.scrollzoomlist): the app only uses it as a ListView, so
// this is a plain ListView that layouts can inflate.
package zhan.scrollzoomlist

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

class ScrollZoomListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ListView(context, attrs)
