/*
 * Home tab of HomeActivity. It shows the cached user's family name and opens the recharge,
 * call-record and appointment-record screens from its tiles. It also shows the SIP registration
 * state. onViewCreated runs initView, initListeners and initData in that order, because the other
 * two use the views that initView finds. The state arrives as a CommonMessageEvent of type
 * "sip_register" through EventBus while the fragment is started.
 */
package com.obrito.sipapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.event.CommonMessageEvent;
import com.obrito.sipapp.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 说明：首页
 */

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Takes no arguments. HomeActivity adds the instance under the tag "HomeFragment" and later
     * finds it again by that tag.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvNumber;
    private TextView tvBalance;
    private ImageView ivBanner;
    private LinearLayout llAppointment;
    private LinearLayout llRecharge;
    private LinearLayout llCallRecord;
    private LinearLayout llAppointmentRecord;

    /**
     * Shows the SIP state. It is made visible only once the first "sip_register" event arrives.
     */
    private TextView tvStatus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListeners();
        initData();
    }

    private void initView(View view) {
        ivAvatar = view.findViewById(R.id.ivAvatar);
        tvName = view.findViewById(R.id.tvName);
        tvNumber = view.findViewById(R.id.tvNumber);
        tvBalance = view.findViewById(R.id.tvBalance);
        ivBanner = view.findViewById(R.id.ivBanner);
        llAppointment = view.findViewById(R.id.llAppointment);
        llRecharge = view.findViewById(R.id.llRecharge);
        llCallRecord = view.findViewById(R.id.llCallRecord);
        llAppointmentRecord = view.findViewById(R.id.llAppointmentRecord);
        tvStatus = view.findViewById(R.id.tvStatus);
    }

    private void initListeners() {
        llAppointment.setOnClickListener(this);
        llRecharge.setOnClickListener(this);
        llCallRecord.setOnClickListener(this);
        llAppointmentRecord.setOnClickListener(this);
    }

    private void initData() {
        User user = CacheManager.getInstance().getUser();
        // Without a cached user, tvName keeps its text from the layout.
        if (user == null) {
            return;
        }
        tvName.setText(user.getFamilyName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAppointment:
                // This tile opens no screen and only shows a toast.
                ToastUtils.showShort(getActivity(), "预约申请");
                break;
            case R.id.llRecharge:
                startActivity(new Intent(getActivity(), RechargeCenterActivity.class));
                break;
            case R.id.llCallRecord:
                startActivity(new Intent(getActivity(), CallRecordsActivity.class));
                break;
            case R.id.llAppointmentRecord:
                startActivity(new Intent(getActivity(), AppointmentRecordsActivity.class));
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. sip_register is posted sticky, so
        // on start tvStatus shows the latest registration state, even one posted before.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Pairs with register in onStart, so each start registers once and no events reach the
        // fragment while it is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CommonMessageEvent event) {
        // Events with no data are dropped, and tvStatus keeps its current look.
        if (event == null || event.getData() == null) {
            return;
        }
        if ("sip_register".equals(event.getType())) {
            boolean isOnline = false;
            try {
                // Data that is not a Boolean throws a ClassCastException here, which is ignored,
                // and the state is shown as offline; for example the string "true" shows offline.
                isOnline = (Boolean) event.getData();
            } catch (Exception e) {
                //  ignore
            }
            updateStatusView(isOnline);
        }
    }

    private void updateStatusView(boolean isOnline) {
        // Online uses the green background and offline the yellow one, and each call sets text and
        // background together.
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(isOnline ? "在线" : "离线");
        tvStatus.setBackgroundResource(isOnline ? R.drawable.bg_rect_green_5dp : R.drawable.bg_rect_yellow_5dp);
    }
}
