/*
 * A test screen for logging in to the SIP engine and placing calls. onCreate fills the account and
 * server fields from the cached prison and user data, presets the number field, and asks for
 * storage, audio and camera permissions if any is missing. The login button adds or updates the
 * engine's first account from the field values and sets CommonUtils.isMineClick. The voice and
 * video buttons check that the default account is online and then start VideoMeetActivity as an
 * outgoing call.
 */
package com.obrito.sipapp.ui.sip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPAccountConfig;
import cn.valdario.phone.sipAPI.SIPEngine;

import com.obrito.sipapp.CacheManager;
import com.obrito.sipapp.R;
import com.obrito.sipapp.bean.PrisonBean;
import com.obrito.sipapp.bean.User;
import com.obrito.sipapp.utils.EmptyUtils;

import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int RC_PERMISSION = 200;

    EditText mAccount;
    EditText mPassword;
    EditText mHost;
    EditText mPort;
    Button mLogin;
    EditText mCallNumber;

    /**
     * These four permissions are requested together by pre().
     */
    String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAccount = findViewById(R.id.account);
        mPassword = findViewById(R.id.password);
        mHost = findViewById(R.id.host);
        mPort = findViewById(R.id.port);
        mCallNumber = findViewById(R.id.number);
        Button callVoice = findViewById(R.id.call_voice);
        Button callVideo = findViewById(R.id.call_video);
        mLogin = findViewById(R.id.login);

        mLogin.setOnClickListener(this);
        callVoice.setOnClickListener(this);
        callVideo.setOnClickListener(this);

        // Both cache results are used without a null check, so a cached prison and user must exist
        // before this screen opens.
        PrisonBean prisonBean = CacheManager.getInstance().getPrison();
        User user = CacheManager.getInstance().getUser();
        String host = "";
        String port = "";
        String sipServer = prisonBean.getSipServer();
        if (EmptyUtils.isNotEmpty(sipServer)) {
            // As in HomeActivity.initSip, a server without ":port" leaves both fields empty.
            String[] split = sipServer.split(":");
            if (split.length >= 2) {
                host = split[0];
                port = split[1];
            }
        }

        String userName = user.getPhone();
        String password = user.getSipPassword();

        mAccount.setText(userName);
        mPassword.setText(password);
        mHost.setText(host);
        mPort.setText(port);
        // Default target number for test calls; the user can change it before pressing a call
        // button.
        mCallNumber.setText("3001");

        pre();
    }

    private void pre() {
        // If even one permission is missing, all four are requested again.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                || (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) ||
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, permissions, RC_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_PERMISSION && grantResults.length == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            }
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }

    public void onViewClicked(View view) {
        // The number field is read once for every button, but only the two call cases use it.
        String callCode = mCallNumber.getText().toString();
        switch (view.getId()) {
            case R.id.call_voice:
                if (TextUtils.isEmpty(callCode)) {
                    Toast.makeText(this, "请输入号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The voice and video cases differ only in the isVideo flag passed to call. Both
                // show a toast and stop if there is no default account or it is offline.
                SIPAccount voiceAccount = SIPEngine.getInstance().getDefaultAccount();
                if (voiceAccount != null && voiceAccount.isOnline()) {
                    call(callCode, false);
                } else {
                    Toast.makeText(this, "账号没有登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.call_video:
                if (TextUtils.isEmpty(callCode)) {
                    Toast.makeText(this, "请输入号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                SIPAccount videoAccount = SIPEngine.getInstance().getDefaultAccount();
                if (videoAccount != null && videoAccount.isOnline()) {
                    call(callCode, true);
                } else {
                    Toast.makeText(this, "账号没有登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.login:
                String userName = mAccount.getText().toString();
                String password = mPassword.getText().toString();
                String host = mHost.getText().toString();
                String port = mPort.getText().toString();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
                    Toast.makeText(this, "请输入完整", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null list leads to adding a new account; otherwise the first entry is updated
                // with the new configuration.
                List<SIPAccount> sipAccounts = SIPEngine.getInstance().getAllAccount();
                SIPAccount firstAccount = null;
                if (sipAccounts != null) {
                    firstAccount = sipAccounts.get(0);
                }

                if (firstAccount != null) {
                    // Integer.parseInt throws NumberFormatException if the port field holds
                    // anything other than an integer, and nothing here catches it.
                    SIPAccountConfig sipAccountConfig = new SIPAccountConfig(host, Integer.parseInt(port), userName, password);
                    SIPEngine.getInstance().updateAccount(firstAccount, sipAccountConfig);
                } else {
                    SIPAccountConfig sipAccountConfig = new SIPAccountConfig(host, Integer.parseInt(port), userName, password);
                    SIPEngine.getInstance().addAccount(sipAccountConfig);
                }
                // The flag is set after the engine call returns, whether the account was added or
                // updated.
                CommonUtils.isMineClick = true;
                break;
        }
    }

    private void call(String callCode, boolean isVideo) {
        // The extras carry the number to dial, an outgoing-call marker that this screen always
        // sets to true, and whether video is wanted.
        Intent it = new Intent(this, VideoMeetActivity.class);
        it.putExtra("call_number", callCode);
        it.putExtra("is_call_out", true);  //是否外拨电话
        it.putExtra("is_video", isVideo);  //是否视频电话
        startActivity(it);
    }
}
