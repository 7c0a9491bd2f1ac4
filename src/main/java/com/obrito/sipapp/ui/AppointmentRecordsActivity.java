/*
 * Lists the cached user's recharge records, fetched through Api.getChargeRecord, and shows each
 * record's creation time and recharge amount. initView builds the list and adapter, initData
 * starts the first request, and onRefresh repeats it. Both the success and the failure callback
 * end the loading indicator and the refresh state before they update the screen.
 */
package com.obrito.sipapp.ui;

import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.base.BaseTitleRefreshActivity;
import com.obrito.sipapp.base.adapter.BaseAdapter;
import com.obrito.sipapp.base.adapter.BaseHolder;
import com.obrito.sipapp.bean.ChargeRecord;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.observer.RxResponseObserver;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxSchedulers;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.LogUtils;
import com.obrito.sipapp.utils.StatusBarUtils;
import com.obrito.sipapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务 (预约记录)
 *
 */

public class AppointmentRecordsActivity extends BaseTitleRefreshActivity {

    private RecyclerView rvList;
    private FrameLayout flEmpty;
    private BaseAdapter<ChargeRecord> adapter = null;
    /**
     * Null until a response arrives; each successful response replaces it as a whole.
     */
    private List<ChargeRecord> chargeRecords = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_records;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTranslucentStatus(this, ContextCompat.getColor(this, R.color.bg_blue));
        showStatusBar(true);
        setTitleText("预约记录");
        rvList = findViewById(R.id.rvList);
        flEmpty = findViewById(R.id.flEmpty);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setItemAnimator(new DefaultItemAnimator());
        // Rows show createDateTime as received and the recharge amount through String.valueOf, so
        // 35.5 appears as "35.5" and 10 as "10.0", with no currency formatting.
        adapter = new BaseAdapter<ChargeRecord>(context, R.layout.list_item_appointment_record, chargeRecords) {
            @Override
            protected void onBind(BaseHolder holder, ChargeRecord item, int position) {
                holder.setText(R.id.tvDateTime, item.getCreateDateTime());
                holder.setText(R.id.tvStatus, String.valueOf(item.getRechargeAmount()));
            }
        };
        rvList.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // enableRefresh(false) is called before the first load; onRefresh, when triggered, runs
        // the same request as this initial load.
        enableRefresh(false);
        requestRecords();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onRefresh() {
        requestRecords();
    }

    private void refreshUI() {
        // When EmptyUtils reports no records, the adapter keeps its earlier rows and only
        // visibility changes, showing the flEmpty placeholder.
        if (EmptyUtils.isEmpty(chargeRecords)) {
            rvList.setVisibility(View.GONE);
            flEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            flEmpty.setVisibility(View.GONE);
            adapter.setDataSet(chargeRecords);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestRecords() {
        User user = CacheManager.getInstance().getUser();
        // Returns before showLoading, so a missing cached user starts no loading indicator and
        // sends no request.
        if (user == null) {
            LogUtils.e("user == null, cannot get user info.");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", user.getPhone());
        // Shown before subscribing; each callback below hides it, so both success and failure
        // clear it.
        showLoading();
        RetrofitUtils
                .createApi(Api.class)
                .getChargeRecord(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<List<ChargeRecord>>(context) {
                    @Override
                    public void onSuccess(List<ChargeRecord> data) {
                        hideLoading();
                        refreshFinished();
                        chargeRecords = data;
                        refreshUI();
                    }

                    @Override
                    public void onFailure(int statusCode, String statusMsg) {
                        // On failure the previous list stays on screen and the server message
                        // appears as a short toast.
                        hideLoading();
                        refreshFinished();
                        ToastUtils.showShort(AppointmentRecordsActivity.this.context, statusMsg);
                    }
                });
    }

    /**
     * Builds four fixed records with ascending creation strings and amounts from 0.00001 to
     * 0.00004; through String.valueOf these amounts print in scientific form, e.g. "1.0E-5".
     */
    private List<ChargeRecord> getTestingData() {
        ChargeRecord cr1 = new ChargeRecord();
        cr1.setCreateDateTime("100001");
        cr1.setRechargeAmount(0.00001);
        ChargeRecord cr2 = new ChargeRecord();
        cr2.setCreateDateTime("100002");
        cr2.setRechargeAmount(0.00002);
        ChargeRecord cr3 = new ChargeRecord();
        cr3.setCreateDateTime("100003");
        cr3.setRechargeAmount(0.00003);
        ChargeRecord cr4 = new ChargeRecord();
        cr4.setCreateDateTime("100004");
        cr4.setRechargeAmount(0.00004);
        List<ChargeRecord> records = new ArrayList<>();
        records.add(cr1);
        records.add(cr2);
        records.add(cr3);
        records.add(cr4);
        return records;
    }

}
