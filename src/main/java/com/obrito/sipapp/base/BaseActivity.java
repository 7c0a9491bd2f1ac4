package com.obrito.sipapp.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obrito.sipapp.utils.ClickUtils;

/**
 * Base screen: sets the layout of getLayoutId, then runs prepare, initView, initListeners and
 * initData in that order. Clicks reach onSafeClick only when ClickUtils lets them through.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;

    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        prepare();
        initView();
        initListeners();
        initData();
    }

    protected abstract int getLayoutId();

    /**
     * Runs right after the layout is set, before initView.
     */
    protected void prepare() {
    }

    protected void initView() {
    }

    protected void initListeners() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // A click within ClickUtils.CLICK_INTERVAL of the last accepted one on the same view is
        // dropped.
        if (ClickUtils.isValid(v)) {
            onSafeClick(v);
        }
    }

    protected void onSafeClick(View v) {
    }

    /**
     * One loading dialog per screen; calling it again while it shows changes nothing.
     */
    protected void showLoading() {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
