/*
 * Hosts the three tabs home, appointment and mine behind a bottom bar, and sets up the SIP account
 * at start. A tap on a tab row stores its index and calls switchPage, which hides every existing
 * fragment, resets all three tab looks, then shows the chosen fragment and highlights its tab.
 * initData first shows the home tab and then registers or updates the SIP account. It builds that
 * account from the cached user's phone and SIP password and the cached prison's SIP server. Back
 * exits only when pressed twice within Constants.EXIT_TIME.
 */
package com.obrito.sipapp.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPAccountConfig;
import cn.valdario.phone.sipAPI.SIPEngine;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.Constants;
import com.obrito.sipapp.R;
import com.obrito.sipapp.base.BaseActivity;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.ui.sip.CommonUtils;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.LogUtils;
import com.obrito.sipapp.utils.ToastUtils;

import java.util.List;

/**
 * 说明：主页
 */

public class HomeActivity extends BaseActivity {

    /**
     * switchPage handles only these three values, and index always holds one of them.
     */
    public static final int INDEX_HOME = 1;
    public static final int INDEX_APPOINTMENT = 2;
    public static final int INDEX_MINE = 3;

    private FrameLayout flContainer;
    private RelativeLayout rlHome, rlAppointment, rlMine;
    private ImageView ivHome, ivAppointment, ivMine;
    private TextView tvHome, tvAppointment, tvMine;

    private HomeFragment homeFragment;
    private AppointmentFragment appointmentFragment;
    private MineFragment mineFragment;

    private long lastPressBackTime = 0;
    /**
     * Starts at INDEX_HOME, so the switchPage call from initData shows the home tab.
     */
    private int index = INDEX_HOME;
    /**
     * Time of the last back press that showed the exit toast. It is 0 until the first such press.
     */
    private long lastPressBack = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView() {
        flContainer = findViewById(R.id.flContainer);
        rlHome = findViewById(R.id.rlHome);
        ivHome = findViewById(R.id.ivHome);
        tvHome = findViewById(R.id.tvHome);
        rlAppointment = findViewById(R.id.rlAppointment);
        ivAppointment = findViewById(R.id.ivAppointment);
        tvAppointment = findViewById(R.id.tvAppointment);
        rlMine = findViewById(R.id.rlMine);
        ivMine = findViewById(R.id.ivMine);
        tvMine = findViewById(R.id.tvMine);
    }

    @Override
    protected void initListeners() {
        rlHome.setOnClickListener(this);
        rlAppointment.setOnClickListener(this);
        rlMine.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Tabs are set up before SIP, and any SIP error is caught inside initSip, so a failed
        // registration never blocks the home screen.
        switchPage();
        initSip();
    }

    @Override
    protected void onSafeClick(View v) {
        // Ids other than the three tab rows fall through the switch and leave the current tab
        // unchanged.
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.rlHome:
                index = INDEX_HOME;
                switchPage();
                break;
            case R.id.rlAppointment:
                index = INDEX_APPOINTMENT;
                switchPage();
                break;
            case R.id.rlMine:
                index = INDEX_MINE;
                switchPage();
                break;
        }
    }

    /**
     * Fragments are created on first selection and afterwards only hidden or shown, never
     * replaced, so each keeps its state across tab switches. Fragments the manager restored after
     * a recreation are taken up by their tags. Every existing fragment is hidden first, then the
     * selected one is shown.
     */
    private void switchPage() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A tag lookup returns null for a tab never added, and that fragment is then created only
        // when its tab is first chosen.
        if (homeFragment == null) {
            homeFragment = (HomeFragment) manager.findFragmentByTag("HomeFragment");
        }
        if (appointmentFragment == null) {
            appointmentFragment = (AppointmentFragment) manager.findFragmentByTag("AppointmentFragment");
        }
        if (mineFragment == null) {
            mineFragment = (MineFragment) manager.findFragmentByTag("MineFragment");
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (appointmentFragment != null) {
            transaction.hide(appointmentFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }

        // All three tabs go back to their default icon and black text, so after the switch below
        // only the chosen tab is highlighted.
        ivHome.setImageResource(R.mipmap.home_ic_nav_home_default);
        tvHome.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        ivAppointment.setImageResource(R.mipmap.home_ic_nav_appointment_default);
        tvAppointment.setTextColor(ContextCompat.getColor(context, R.color.text_black));
        ivMine.setImageResource(R.mipmap.home_ic_nav_mine_default);
        tvMine.setTextColor(ContextCompat.getColor(context, R.color.text_black));

        switch (index) {
            case INDEX_HOME:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                    // The tag is set only on this first add. Later switches reuse the field
                    // because it is no longer null, and a recreation finds it by the tag.
                    transaction.add(R.id.flContainer, homeFragment, "HomeFragment");
                }
                transaction.show(homeFragment);
                // The transaction is committed in each branch only after the show, so the hides
                // and the show apply together.
                transaction.commit();
                tvHome.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                ivHome.setImageResource(R.mipmap.home_ic_nav_home_selected);
                break;
            case INDEX_APPOINTMENT:
                if (appointmentFragment == null) {
                    appointmentFragment = AppointmentFragment.newInstance();
                    transaction.add(R.id.flContainer, appointmentFragment, "AppointmentFragment");
                }
                transaction.show(appointmentFragment);
                transaction.commit();
                tvAppointment.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                ivAppointment.setImageResource(R.mipmap.home_ic_nav_appointment_selected);
                break;
            case INDEX_MINE:
                if (mineFragment == null) {
                    mineFragment = MineFragment.newInstance();
                    transaction.add(R.id.flContainer, mineFragment, "MineFragment");
                }
                transaction.show(mineFragment);
                transaction.commit();
                tvMine.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
                ivMine.setImageResource(R.mipmap.home_ic_nav_mine_selected);
                break;
        }
    }

    private void initSip() {
        PrisonBean prisonBean = CacheManager.getInstance().getPrison();
        User user = CacheManager.getInstance().getUser();

        // Empty defaults mean a missing user or server fails the completeness check below.
        String username = "";
        String password = "";
        if (user != null) {
            username = user.getPhone();
            password = user.getSipPassword();
        }

        // sip server is given as "host:port"
        String domain = "";
        String port = "";
        if (prisonBean != null && prisonBean.getSipServer() != null) {
            // For "abc:5060" the domain is "abc" and the port "5060". A value without a colon
            // leaves both empty. For "abc:5060:x" only the first two parts are used.
            String[] parts = prisonBean.getSipServer().split(":");
            if (parts.length >= 2) {
                domain = parts[0];
                port = parts[1];
            }
        }

        // If any field is empty the method returns before touching SIPEngine.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(domain) || TextUtils.isEmpty(port)) {
            LogUtils.e("the info isn't complete, unable to init sip.");
            return;
        }

        try {
            // Only the first existing account is reused and updated in place, so running initSip
            // again changes that account instead of adding another.
            List<SIPAccount> accountList = SIPEngine.getInstance().getAllAccount();
            SIPAccount account = null;
            if (EmptyUtils.isNotEmpty(accountList)) {
                account = accountList.get(0);
            }

            // A port that is not a number, such as "abc", makes Integer.parseInt throw; the catch
            // below logs it and SIP stays unset.
            SIPAccountConfig accountConfig = new SIPAccountConfig(domain, Integer.parseInt(port), username, password);
            // Sets a registration timeout of 60 on the registration settings reached through
            // toAccountCfg, before the account is added or updated.
            accountConfig.toAccountCfg().getRegConfig().setTimeoutSec(60L);

            if (account != null) {
                SIPEngine.getInstance().updateAccount(account, accountConfig);
                LogUtils.d("SIP: update account.");
            } else {
                SIPEngine.getInstance().addAccount(accountConfig);
                LogUtils.d("SIP: add account.");
            }

            // Set only when adding or updating the account finished without an exception.
            CommonUtils.isMineClick = true;
        } catch (Exception e) {
            // Any failure in parsing or in the engine is logged here, and the activity goes on
            // without SIP.
            e.printStackTrace();
            LogUtils.e("error occurred when registering sip.");
        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Only a second press within EXIT_TIME of the press that showed the toast reaches the
        // default back handling; any other press shows the toast again and starts a new window.
        if (currentTime - lastPressBack < Constants.EXIT_TIME) {
            super.onBackPressed();
        } else {
            ToastUtils.showShort(context, "再点击一次返回退出程序");
            lastPressBack = System.currentTimeMillis();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
