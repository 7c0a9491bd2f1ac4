/*
 * Recharge screen with four amount tiles, one highlighted at a time, plus a balance line and a
 * charge button. The selected tile is kept in index, and every change goes through clickItem,
 * which repaints all tiles from that value. The balance text is a fixed ¥0.0 and the charge button
 * only shows a toast saying recharging is not supported.
 */
package com.obrito.sipapp.ui;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.base.BaseTitleActivity;
import com.obrito.sipapp.utils.StatusBarUtils;
import com.obrito.sipapp.utils.ToastUtils;

public class RechargeCenterActivity extends BaseTitleActivity {

    /**
     * Tile ids stored in index; 0, the initial value, matches no tile, so clickItem would then
     * leave every tile in the unselected style.
     */
    public static final int INDEX_50 = 1;
    public static final int INDEX_100 = 2;
    public static final int INDEX_200 = 3;
    public static final int INDEX_OTHER = 4;

    private TextView tvBalance; // 余额
    private TextView tvPrisonerNumber; // 囚犯编号

    private RelativeLayout rl50;
    private TextView tv50;
    private TextView tv50Price;
    private RelativeLayout rl100;
    private TextView tv100;
    private TextView tv100Price;
    private RelativeLayout rl200;
    private TextView tv200;
    private TextView tv200Price;
    private RelativeLayout rlOther;
    private TextView tvOther;

    private TextView tvCharge;

    /**
     * Holds one of the INDEX_ constants once data is loaded; stays 0 when no user is cached.
     */
    private int index = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_center;
    }

    @Override
    protected void initView() {
        // Tints the translucent status bar with this screen's blue before the title is set up.
        StatusBarUtils.setTranslucentStatus(this, ContextCompat.getColor(this, R.color.bg_blue));
        showStatusBar(true);
        setTitleText("充值中心");

        tvBalance = findViewById(R.id.tvBalance);
        tvPrisonerNumber = findViewById(R.id.tvPrisonerNumber);

        rl50 = findViewById(R.id.rl50);
        tv50 = findViewById(R.id.tv50);
        tv50Price = findViewById(R.id.tv50Price);
        rl100 = findViewById(R.id.rl100);
        tv100 = findViewById(R.id.tv100);
        tv100Price = findViewById(R.id.tv100Price);
        rl200 = findViewById(R.id.rl200);
        tv200 = findViewById(R.id.tv200);
        tv200Price = findViewById(R.id.tv200Price);
        rlOther = findViewById(R.id.rlOther);
        tvOther = findViewById(R.id.tvOther);

        tvCharge = findViewById(R.id.tvCharge);
    }

    @Override
    protected void initListeners() {
        rl50.setOnClickListener(this);
        rl100.setOnClickListener(this);
        rl200.setOnClickListener(this);
        rlOther.setOnClickListener(this);
        tvCharge.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Without a cached user the method returns before any tile is selected or the balance is
        // written, leaving the layout defaults.
        if (CacheManager.getInstance().getUser() == null) {
            return;
        }
        // The 50 tile is the default selection.
        index = INDEX_50;
        clickItem();
        tvBalance.setText("余额:\u00a50.0");
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.rl50:
                // Each tile tap only records its index and repaints; no amount is sent anywhere.
                index = INDEX_50;
                clickItem();
                break;
            case R.id.rl100:
                index = INDEX_100;
                clickItem();
                break;
            case R.id.rl200:
                index = INDEX_200;
                clickItem();
                break;
            case R.id.rlOther:
                index = INDEX_OTHER;
                clickItem();
                break;
            case R.id.tvCharge:
                // Charging always ends here with a not-supported toast, whichever tile is
                // selected.
                ToastUtils.showShort(context, "暂不支持充值！");
                break;
        }
    }

    private void clickItem() {
        // Every tile is first reset to the unselected background and text colours, so the previous
        // highlight is cleared without tracking which one it was.
        rl50.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_1c717cf8_4dp));
        tv50.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
        tv50Price.setTextColor(ContextCompat.getColor(context, R.color.text_dark_grey));
        rl100.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_1c717cf8_4dp));
        tv100.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
        tv100Price.setTextColor(ContextCompat.getColor(context, R.color.text_dark_grey));
        rl200.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_1c717cf8_4dp));
        tv200.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
        tv200Price.setTextColor(ContextCompat.getColor(context, R.color.text_dark_grey));
        rlOther.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_1c717cf8_4dp));
        tvOther.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
        // Then only the tile matching index gets the filled background and white text; an index
        // outside 1 to 4 leaves all four unselected.
        switch (index) {
            case INDEX_50:
                rl50.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_717cf8_4dp));
                tv50.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                tv50Price.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                break;
            case INDEX_100:
                rl100.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_717cf8_4dp));
                tv100.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                tv100Price.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                break;
            case INDEX_200:
                rl200.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_717cf8_4dp));
                tv200.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                tv200Price.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                break;
            // The other tile has no price text, so only its label turns white.
            case INDEX_OTHER:
                rlOther.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_717cf8_4dp));
                tvOther.setTextColor(ContextCompat.getColor(context, R.color.text_white));
                break;
        }
    }
}
