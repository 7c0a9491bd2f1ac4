/*
 * Shows the signed-in user's call history as a list fetched from the server. initView sets the
 * status bar and title, then builds a RecyclerView whose adapter starts with callRecords, which is
 * still null at that point. initData calls requestCallRecords, which sends the cached user's phone
 * number. On success the result is stored in callRecords, and refreshUI switches between the list
 * and the empty view. requestCallRecords and refreshUI depend on rvList, flEmpty and adapter, so
 * initView must have run before them.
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
import com.obrito.sipapp.base.BaseTitleActivity;
import com.obrito.sipapp.base.adapter.BaseAdapter;
import com.obrito.sipapp.base.adapter.BaseHolder;
import com.obrito.sipapp.bean.CallRecord;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallRecordsActivity extends BaseTitleActivity {

    private RecyclerView rvList;
    private FrameLayout flEmpty;
    private BaseAdapter<CallRecord> adapter = null;
    /**
     * Holds the last list the server returned. It stays null until the first successful response
     * and is replaced whole on each success.
     */
    private List<CallRecord> callRecords = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_records;
    }

    @Override
    protected void initView() {
        StatusBarUtils.setTranslucentStatus(this, ContextCompat.getColor(this, R.color.bg_blue));
        showStatusBar(true);
        setTitleText("通话记录");

        rvList = findViewById(R.id.rvList);
        flEmpty = findViewById(R.id.flEmpty);
        rvList.setLayoutManager(new LinearLayoutManager(context));
        rvList.setItemAnimator(new DefaultItemAnimator());
        // Each row shows the call date, its duration and the amount, which is turned to text with
        // String.valueOf.
        adapter = new BaseAdapter<CallRecord>(context, R.layout.list_item_call_record, callRecords) {
            @Override
            protected void onBind(BaseHolder holder, CallRecord item, int position) {
                holder.setText(R.id.tvDate, item.getDateOfCall());
                holder.setText(R.id.tvTime, item.getCallDuration());
                holder.setText(R.id.tvMoney, String.valueOf(item.getMoney()));
            }
        };
        rvList.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        requestCallRecords();
    }

    private void refreshUI() {
        // For a null or empty list only the empty view is shown and the adapter keeps its previous
        // rows; otherwise the adapter gets the new list and every row is redrawn.
        if (EmptyUtils.isEmpty(callRecords)) {
            rvList.setVisibility(View.GONE);
            flEmpty.setVisibility(View.VISIBLE);
        } else {
            rvList.setVisibility(View.VISIBLE);
            flEmpty.setVisibility(View.GONE);
            adapter.setDataSet(callRecords);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCallRecords() {
        User user = CacheManager.getInstance().getUser();
        // With no cached user, no request is sent and no loading indicator appears, so refreshUI
        // is never reached and the views keep their layout state.
        if (user == null) {
            LogUtils.e("user == null, cannot get user info.");
            return;
        }
        Api api = RetrofitUtils.createApi(Api.class);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", user.getPhone());
        // Every showLoading here is matched by a hideLoading in both the success and the failure
        // callback.
        showLoading();
        // The body carries only the phone number, built from the params map by RxUtils.createBody.
        api.getCallRecord(RxUtils.createBody(params))
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<List<CallRecord>>(context) {
                    @Override
                    public void onSuccess(List<CallRecord> data) {
                        hideLoading();
                        callRecords = data;
                        refreshUI();
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // On failure callRecords and the views stay as they were, and only the
                        // server's error message is shown as a toast.
                        hideLoading();
                        ToastUtils.showShort(context, errorMsg);
                    }
                });
    }

}
