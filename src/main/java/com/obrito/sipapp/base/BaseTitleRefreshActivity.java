package com.obrito.sipapp.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrito.sipapp.R;

/**
 * Title screen whose content sits in a SwipeRefreshLayout (id swipeRefreshLayout); a pull calls
 * onRefresh.
 */
public abstract class BaseTitleRefreshActivity extends BaseTitleActivity implements ISwipeToRefresh {

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void prepare() {
        super.prepare();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.bg_blue);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Turns the refresh indicator on or off; pulling stays possible either way.
     */
    protected void enableRefresh(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    /**
     * Ends the refresh a pull started.
     */
    protected void refreshFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }
}
