/*
 * Screens implementing this receive SwipeRefreshLayout pull-to-refresh callbacks.
 */
package com.obrito.sipapp.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface ISwipeToRefresh extends SwipeRefreshLayout.OnRefreshListener {

}
