// Stand-in for com.baoyz.pullrefreshlayout:library PullRefreshLayout (not served): only the members
// this app calls. The pull gesture, spinner and refreshing state are the support library's
// SwipeRefreshLayout's; setOnRefreshListener, setRefreshing and setEnabled come from it.
package com.baoyz.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullRefreshLayout extends SwipeRefreshLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called with onRefresh() when the user pulls the list down. */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }
}
