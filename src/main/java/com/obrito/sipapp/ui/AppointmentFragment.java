/*
 * Shows the current user's appointment messages in a list. After the view is created it sets up
 * the title bar and adapter, then requests message records for the cached user's phone number. The
 * response replaces msgRecords, and refreshUI then shows either the list or the empty placeholder.
 * The request runs once per view creation, with no paging or refresh.
 */
package com.obrito.sipapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.base.adapter.BaseAdapter;
import com.obrito.sipapp.base.adapter.BaseHolder;
import com.obrito.sipapp.bean.MsgRecord;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.observer.RxResponseObserver;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxSchedulers;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约通知
 *
 */

public class AppointmentFragment extends Fragment {

    private RecyclerView rvList;
    private FrameLayout flEmpty;
    private BaseAdapter<MsgRecord> adapter;
    /**
     * Null until the first successful response; the adapter is built with this null value and gets
     * the real list later through setDataSet.
     */
    private List<MsgRecord> msgRecords = null;

    public static AppointmentFragment newInstance() {
        return new AppointmentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appointment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();
        initData();
    }

    private void initView(View view) {
        // Hides the left and right title-bar items, so only the title text remains.
        view.findViewById(R.id.ivLeftImage).setVisibility(View.GONE);
        view.findViewById(R.id.tvRightText).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tvTitle)).setText("预约通知");
        rvList = view.findViewById(R.id.rvList);
        flEmpty = view.findViewById(R.id.flEmpty);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.setItemAnimator(new DefaultItemAnimator());
        // Each row's first line is meeting time, two spaces, start time, " - ", end time, e.g.
        // "Mon  9:00 - 10:00", with the message text below it.
        adapter = new BaseAdapter<MsgRecord>(getContext(), R.layout.list_item_appointment_msg, msgRecords) {
            @Override
            protected void onBind(BaseHolder holder, MsgRecord item, int position) {
                holder.setText(R.id.tvDateTime, item.getMeetingTime() + "  " + item.getStartTime() + " - " + item.getEndTime());
                holder.setText(R.id.tvMessage, item.getMsg());
            }
        };
        rvList.setAdapter(adapter);
    }

    private void initListener() {

    }

    private void initData() {
        requestMsgRecords();
    }

    private void refreshUI() {
        // When EmptyUtils reports the list empty, only visibility changes and the adapter is not
        // touched, so rows from an earlier load stay in it while the list is hidden.
        if (EmptyUtils.isEmpty(msgRecords)) {
            rvList.setVisibility(View.GONE);
            flEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            flEmpty.setVisibility(View.GONE);
            adapter.setDataSet(msgRecords);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestMsgRecords() {
        // Without a cached user there is no phone number to send, so the method logs and returns;
        // the list and empty views then stay as inflated.
        User user = CacheManager.getInstance().getUser();
        if (user == null) {
            LogUtils.e("user == null, cannot get user info.");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // The body holds a single phone entry; the map goes through RxUtils.createBody to form the
        // body posted to msg/record.
        map.put("phone", user.getPhone());
        RetrofitUtils
                .createApi(Api.class)
                .getMsgRecord(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<List<MsgRecord>>(getContext()) {
                    @Override
                    public void onSuccess(List<MsgRecord> data) {
                        // The whole list is replaced, not appended to.
                        msgRecords = data;
                        refreshUI();
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMsg) {
                        // A failure is only logged: no toast appears, and the views keep their
                        // previous state.
                        LogUtils.e(statusMsg);
                    }
                });
    }

}
