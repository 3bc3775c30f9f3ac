// Stand-in for PullToRefreshView (lumenghz.com.pullrefresh): AndroidX's SwipeRefreshLayout with
// its own OnRefreshListener; isRefreshing / setRefreshing come from SwipeRefreshLayout.
package lumenghz.com.pullrefresh

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class PullToRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
    }

    /** [listener] is told each time the user pulls the content down to refresh it. */
    fun setOnRefreshListener(listener: OnRefreshListener?) {
        super.setOnRefreshListener(if (listener == null) null else SwipeRefreshLayout.OnRefreshListener { listener.onRefresh() })
    }
}
