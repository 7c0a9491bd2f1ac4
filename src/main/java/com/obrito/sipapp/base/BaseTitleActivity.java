package com.obrito.sipapp.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;

/**
 * Screen with the shared title bar (layout_title_bar): ivLeftImage goes back, tvTitle shows the
 * title (the activity's label until setTitleText); tvRightText is left to the screen.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    private View vStatusBar;
    private TextView tvTitle;

    @Override
    protected void prepare() {
        super.prepare();
        vStatusBar = findViewById(R.id.vStatusBar);
        tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.ivLeftImage).setOnClickListener(this);
        tvTitle.setText(getTitle());
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        if (v.getId() == R.id.ivLeftImage) {
            finish();
        }
    }

    protected void setTitleText(String title) {
        tvTitle.setText(title);
    }

    /**
     * Shows a bar of the status bar's height above the title, for screens drawn under a
     * translucent status bar.
     */
    protected void showStatusBar(boolean show) {
        if (show) {
            ViewGroup.LayoutParams params = vStatusBar.getLayoutParams();
            params.height = CacheManager.getInstance().getStatusBarHeight();
            vStatusBar.setLayoutParams(params);
            vStatusBar.setVisibility(View.VISIBLE);
        } else {
            vStatusBar.setVisibility(View.GONE);
        }
    }
}
