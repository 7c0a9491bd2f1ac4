/*
 * Login screen that lets a user pick a prison from a server list, request a verification code for
 * a phone number and log in with it. The spinner is backed by prisonNames, which is filled
 * together with prisonBeans when the list request succeeds, so spinner positions index straight
 * into prisonBeans. The chosen prison is kept in selectedPrison and handed to SIPHelper.saveData.
 * Getting a code starts a 60-second countdown that keeps the code button disabled until it ends or
 * the request fails. A successful login caches the user and replaces this screen with
 * HomeActivity.
 */
package com.obrito.sipapp.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.Constants;
import com.obrito.sipapp.R;
import com.obrito.sipapp.SIPHelper;
import com.obrito.sipapp.base.BaseActivity;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.PrisonList;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.http.Api;
import com.obrito.sipapp.http.PrisonListApi;
import com.obrito.sipapp.http.observer.RxResponseObserver;
import com.obrito.sipapp.http.retrofit.RetrofitUtils;
import com.obrito.sipapp.http.retrofit.RxSchedulers;
import com.obrito.sipapp.http.retrofit.RxUtils;
import com.obrito.sipapp.utils.EmptyUtils;
import com.obrito.sipapp.utils.LogUtils;
import com.obrito.sipapp.utils.ScreenUtils;
import com.obrito.sipapp.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Request code passed to requestPermissions and checked in onRequestPermissionsResult to
     * recognise this screen's permission result.
     */
    public static final int RC_PERMISSION = 200;

    /**
     * Stays null until the list request succeeds; index i here matches position i in prisonNames
     * and in the spinner.
     */
    private List<PrisonBean> prisonBeans; // 监狱列表
    private ImageView ivBack;
    private TextView tvChoosePrison;
    private Spinner spChoosePrison;
    private EditText etPhoneNumber;
    private TextView tvGetCode;
    private EditText etCode;
    private TextView tvLogin;
    private TextView tvRegister;

    /**
     * Set to the first prison when the list loads and updated by the spinner; login refuses to
     * submit while it is null.
     */
    private PrisonBean selectedPrison = null; // 当前选择的监狱
    /**
     * Backing list of spinnerAdapter; it is final because the adapter holds this same instance, so
     * it is cleared and refilled in place rather than replaced.
     */
    private final List<String> prisonNames = new ArrayList<>();

    /**
     * Built lazily on the first code request and reused afterwards; cancelled when the code
     * request fails and in onDestroy.
     */
    private CountDownTimer countDownTimer = null;
    private ArrayAdapter<String> spinnerAdapter = null;

    /**
     * Order matters: onRequestPermissionsResult checks grantResults by these four positions.
     */
    public String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };

    /**
     * Time of the last back press that only showed the exit hint; a second press within
     * Constants.EXIT_TIME of it closes the screen.
     */
    private long lastPressBack = 0L;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void prepare() {
        super.prepare();
        // 获取状态栏的高度
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        // A resource id of 0 means the platform dimension was not found, so 0 is kept instead of
        // calling getDimensionPixelSize with an invalid id.
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        // Stored in CacheManager even when the lookup failed and the value is 0.
        CacheManager.getInstance().saveStatusBarHeight(statusBarHeight);
    }

    @Override
    protected void initView() {
        ivBack = findViewById(R.id.ivBack);
        tvChoosePrison = findViewById(R.id.tvChoosePrison);
        spChoosePrison = findViewById(R.id.spChoosePrison);
        etPhoneNumber = findViewById(R.id.etPhoneNumber);
        tvGetCode = findViewById(R.id.tvGetCode);
        etCode = findViewById(R.id.etCode);
        tvLogin = findViewById(R.id.tvLogin);
        tvRegister = findViewById(R.id.tvRegister);

        // The adapter wraps prisonNames directly, so later changes to that list show up once
        // notifyDataSetChanged is called.
        spinnerAdapter = new ArrayAdapter<>(this, R.layout.list_item_spinner_item, prisonNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spChoosePrison.setAdapter(spinnerAdapter);
        // Shifts the dropdown 10dp left and 50dp down from the spinner, converted to pixels for
        // the current screen density.
        spChoosePrison.setDropDownHorizontalOffset(-ScreenUtils.dp2px(10f));
        spChoosePrison.setDropDownVerticalOffset(ScreenUtils.dp2px(50f));
    }

    @Override
    protected void initListeners() {
        ivBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

        spChoosePrison.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map one-to-one to prisonBeans because prisonNames is built from it in
                // the same order; the spinner has items only after prisonBeans is set.
                selectedPrison = prisonBeans.get(position);
                // Every selection is passed to SIPHelper.saveData, not only the one used when
                // logging in.
                SIPHelper.saveData(selectedPrison);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the selection makes the login button refuse to submit.
                selectedPrison = null;
            }
        });
    }

    @Override
    protected void initData() {
        // Runs asynchronously; until it succeeds the spinner is empty and selectedPrison stays
        // null.
        requestPrisons(); // 获取监狱列表
        requestPermissions(); // 申请权限

        // On API 23 and above this may open a system settings dialog.
        ignoreBatteryOptimization(this);
    }

    private void requestPermissions() {
        // If any one of the four is missing, the whole permissions array is requested in one
        // prompt; when all four are held nothing happens.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Success needs exactly four results, all granted; a denial of any one, or an empty result
        // array, takes the failure branch. The outcome is only logged and nothing on this screen
        // changes either way.
        if (requestCode == RC_PERMISSION
                && grantResults.length == 4
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
            LogUtils.e("权限申请成功");
        } else {
            LogUtils.e("权限申请失败");
        }
    }

    @Override
    protected void onSafeClick(View v) {
        super.onSafeClick(v);
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvGetCode: // 获取验证码
                // Only emptiness is checked; the phone text is sent as typed.
                if (EmptyUtils.isEmpty(etPhoneNumber.getText())) {
                    ToastUtils.showShort(this, "请输入手机号");
                    return;
                }
                startGettingCode();
                break;
            case R.id.tvLogin:
                // Checks run in this order and stop at the first failure with a toast, so login()
                // is reached only with a prison, a phone number and a code.
                if (selectedPrison == null) {
                    ToastUtils.showShort(this, "请选择监狱");
                    return;
                }
                if (EmptyUtils.isEmpty(etPhoneNumber.getText())) {
                    ToastUtils.showShort(this, "请输入手机号");
                    return;
                }
                if (EmptyUtils.isEmpty(etCode.getText())) {
                    ToastUtils.showShort(this, "请输入验证码");
                    return;
                }
                login(); // 登录提交
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    private void startGettingCode() {
        // The request is sent before the countdown starts; if it fails, its callback cancels the
        // timer and re-enables the button.
        requestCode(); // 请求验证码
        setCodeButtonEnable(false);
        // One timer is built on first use; later calls cancel any running countdown and restart it
        // from 60 seconds.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the fraction, e.g. 45,500 ms left shows "45秒".
                    String time = millisUntilFinished / 1000 + "秒";
                    tvGetCode.setText(time);
                }

                @Override
                public void onFinish() {
                    // Restores the normal label and style, overwriting the last tick's text.
                    setCodeButtonEnable(true);
                }
            };
        } else {
            countDownTimer.cancel();
        }
        countDownTimer.start();
    }

    private void setCodeButtonEnable(boolean enable) {
        // Clicks are blocked by clearing clickable and focusable; the view itself stays enabled.
        tvGetCode.setFocusable(enable);
        tvGetCode.setClickable(enable);
        if (enable) {
            tvGetCode.setText("获取验证码");
            tvGetCode.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
            tvGetCode.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_borders_717cf8));
        } else {
            // No label change here: while disabled, the countdown's onTick supplies the text.
            tvGetCode.setTextColor(ContextCompat.getColor(context, R.color.text_hint));
            tvGetCode.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_rect_borders_eeeeee));
        }
    }

    private void requestPrisons() {
        Map<String, Object> map = new HashMap<>();
        // Only page 1 with 20 records is requested, so the spinner shows at most the first 20
        // prisons the server returns.
        map.put("pageNum", 1);
        map.put("pageSize", 20);
        RetrofitUtils.createApi(PrisonListApi.class, Constants.PRISONS_URL)
                .getPrisonList(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<PrisonList>(context) {
                    @Override
                    public void onSuccess(PrisonList t) {
                        // A null body or empty records list leaves any earlier list and selection
                        // untouched and only warns the user.
                        if (t == null || EmptyUtils.isEmpty(t.getRecords())) {
                            LogUtils.e("prison list is null or empty.");
                            ToastUtils.showShort(LoginActivity.this.context, "无法获取监狱列表数据");
                            return;
                        }
                        prisonBeans = t.getRecords();
                        // The first prison is preselected and saved at once, so login works
                        // without touching the spinner.
                        selectedPrison = prisonBeans.get(0);
                        SIPHelper.saveData(selectedPrison);
                        prisonNames.clear();
                        for (PrisonBean bean : prisonBeans) {
                            prisonNames.add(bean.getName());
                        }
                        // Without this the spinner keeps showing its old items.
                        spinnerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        LogUtils.e("cannot get prison list.");
                        ToastUtils.showShort(LoginActivity.this.context, "无法获取监狱列表数据");
                    }
                });
    }

    private void requestCode() {
        // The phone text is read when the request is built, so edits after the tap do not change
        // the number sent.
        RetrofitUtils.createApi(Api.class)
                .getCode(etPhoneNumber.getText().toString())
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<String>(context) {
                    @Override
                    public void onSuccess(String t) {
                        // The success body is itself shown as the message.
                        ToastUtils.showShort(LoginActivity.this.context, t);
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        ToastUtils.showShort(LoginActivity.this.context, msg);
                        // Stops the countdown early so the user can request a code again at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        setCodeButtonEnable(true);
                    }
                });
    }

    private void login() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", etPhoneNumber.getText().toString());
        map.put("msgCode", etCode.getText().toString());
        // Both callbacks call hideLoading, so the indicator is dismissed on success and on
        // failure.
        showLoading();
        RetrofitUtils.createApi(Api.class)
                .login(RxUtils.createBody(map))
                .compose(RxSchedulers.ioMain())
                .subscribe(new RxResponseObserver<User>(context) {
                    @Override
                    public void onSuccess(User t) {
                        hideLoading();
                        // A successful response without a user is treated as a failed login and
                        // the screen stays open.
                        if (t == null) {
                            ToastUtils.showShort(LoginActivity.this.context, "登录失败");
                        } else {
                            CacheManager.getInstance().saveUser(t);
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so going
                            // back from HomeActivity does not return here.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int status, String msg) {
                        hideLoading();
                        ToastUtils.showShort(LoginActivity.this.context, msg);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // A first press records the time and shows a hint; a second press within
        // Constants.EXIT_TIME runs the default back action, and a press after the window counts as
        // a new first press.
        if (System.currentTimeMillis() - lastPressBack < Constants.EXIT_TIME) {
            super.onBackPressed();
        } else {
            ToastUtils.showShort(context, "再点击一次返回退出程序");
            lastPressBack = System.currentTimeMillis();
        }
    }

    //忽略电池优化
    @TargetApi(Build.VERSION_CODES.M)
    private void ignoreBatteryOptimization(Activity activity) {
        // The runtime check guards the API 23 calls; @TargetApi only silences the lint warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
                //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
                if (!hasIgnored) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // The package: URI names this app as the one to exempt.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, such as no activity handling the settings intent, is only printed
                // and the login screen carries on.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A running countdown would keep writing to this closed screen's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
