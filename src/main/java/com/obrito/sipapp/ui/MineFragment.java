/*
 * Profile tab that shows the cached user's name, prison, phone, app version and review status, and
 * offers an exit button. onViewCreated binds the views, attaches this fragment as click listener
 * and then fills the views from the user in CacheManager; the fill must come after binding because
 * it writes into those views. Confirming the exit dialog ends the whole process.
 */
package com.obrito.sipapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.dialogs.ExitDialog;
import com.obrito.sipapp.utils.AppUtils;
import com.obrito.sipapp.utils.LogUtils;
import com.obrito.sipapp.utils.ToastUtils;

public class MineFragment extends Fragment implements View.OnClickListener {

    private ImageView ivImage; // 头像
    private TextView tvName; // 姓名
    private TextView tvPrisoner; // 监狱名称
    private TextView tvPhone; // 手机号
    private TextView tvChangePhoneNum; // 更换手机号
    private TextView tvVersion; // 版本号
    private TextView tvCertInfo; // 审核状态
    private RelativeLayout rlExit; // 退出

    private ExitDialog exitDialog = null;

    /**
     * Takes no arguments, so nothing is passed in through a Bundle.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListeners();
        initData();
    }

    private void initView(View view) {
        ivImage = view.findViewById(R.id.ivImage);
        tvName = view.findViewById(R.id.tvName);
        tvPrisoner = view.findViewById(R.id.tvPrisoner);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvChangePhoneNum = view.findViewById(R.id.tvChangePhoneNum);
        tvVersion = view.findViewById(R.id.tvVersion);
        tvCertInfo = view.findViewById(R.id.tvCertInfo);
        rlExit = view.findViewById(R.id.rlExit);
    }

    private void initListeners() {
        tvChangePhoneNum.setOnClickListener(this);
        rlExit.setOnClickListener(this);
    }

    private void initData() {
        User user = CacheManager.getInstance().getUser();
        // Without a cached user the views keep their layout text.
        if (user == null) {
            LogUtils.e("user == null, cannot get user info.");
            return;
        }
        updateUI(user);
    }

    private void updateUI(User user) {
        tvName.setText(user.getFamilyName()); // 姓名
        tvPrisoner.setText(user.getPrisonName()); // 监狱名称
        tvPhone.setText(user.getPhone()); // 手机号
        tvVersion.setText(AppUtils.getVersionName()); // 版本号
        // Only status 1 shows the approved text; every other value shows the rejected text.
        tvCertInfo.setText(user.getExamineStatus() == 1 ? "审核通过" : "审核拒绝"); // 审核状态
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvChangePhoneNum:
                // Only a toast; no phone change takes place here.
                ToastUtils.showShort(getContext(), "更换登录手机号");
                break;
            case R.id.rlExit:
                exitApp();
                break;
        }
    }

    private void exitApp() {
        // A new dialog is built on every tap and the old reference is simply dropped.
        exitDialog = null;
        exitDialog = new ExitDialog(getContext());
        exitDialog.setListener((dialog, which) -> {
            if (DialogInterface.BUTTON_POSITIVE == which) {
                // System.exit(0) stops the whole process with status 0, not just this fragment's
                // activity.
                System.exit(0);
            }
        });
        exitDialog.showDialog();
    }
}
