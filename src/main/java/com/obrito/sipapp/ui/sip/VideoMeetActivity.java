/*
 * Runs one SIP audio or video call on screen, either placing it or taking an incoming one picked
 * by the id passed in the Intent. onCreate binds the views and builds the renderers, then initData
 * reads the Intent extras and hands the call to setSIPListener, which keeps it in mSIPCall and
 * subscribes to its events. The answer event starts MediaVideoMonitor with the call's ports and
 * payload, and the hangup event stops it and closes the screen. Button taps only ask the call to
 * answer or hang up, and the screen changes when the matching event comes back.
 */
package com.obrito.sipapp.ui.sip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.SIPEngine;

import com.valdario.media.view.SMPercentFrameLayout;
import com.valdario.media.view.SMSurfaceViewRenderer;
import com.obrito.sipapp.R;

import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class VideoMeetActivity extends AppCompatActivity {
    private static final String TAG = "VideoMeetActivity";
    private final static int REMOTE_X=0;
    private final static int REMOTE_Y=0;
    private final static int REMOTE_WIDTH=100;
    private final static int REMOTE_HEIGHT=100;
    /**
     * Local preview box while connected; position 72 plus size 25 ends at 97 on each axis, so it
     * stays inside the remote view's 0 to 100 span.
     */
    private final static int LOCAL_X_CONNECTED=72;
    private final static int LOCAL_Y_CONNECTED=72;
    private final static int LOCAL_WIDTH_CONNECTED=25;
    private final static int LOCAL_HEIGHT_CONNECTED=25;

    SMSurfaceViewRenderer mRemoteVideoView;
    SMPercentFrameLayout mRemoteVideoLayout;
    SMSurfaceViewRenderer mLocalVideoView;
    SMPercentFrameLayout mLocalVideoLayout;
    CallingMonitor mCallingMonitor;
    Button btnHangup;
    private AudioManager mAudioManager;
    /**
     * Stays empty unless a call exists and has a non-empty remote URI.
     */
    private String meetNumber = "";
    private EglBase rootEglBase;
    private MediaVideoMonitor mVideoMonitor;
    private boolean mIs_call_out;
    private SIPAccount mDefaultAccount;
    private SIPCall mSIPCall;
    private String mServer;
    private Timer mTimer;
    private TimerTask mTimerTask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_meet);
        LogUtils.e(TAG,"onCreate");
        mRemoteVideoView = findViewById(R.id.remote_video_view);
        mRemoteVideoLayout = findViewById(R.id.remote_video_layout);
        mLocalVideoView = findViewById(R.id.local_video_view);
        mLocalVideoLayout = findViewById(R.id.local_video_layout);
        mCallingMonitor = findViewById(R.id.calling_monitor);
        btnHangup = findViewById(R.id.hangup);
        btnHangup.setOnClickListener(v -> hangup());
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
        initData(null);
    }

    private void initData(Intent intent) {
        mDefaultAccount = SIPEngine.getInstance().getDefaultAccount();
        Log.d(TAG, "defaultAccount:" + mDefaultAccount);
        // The account is read only when there is one; without it callOut places no call.
        if (mDefaultAccount != null) {
            mServer = mDefaultAccount.getServer();
        }
        // A passed Intent takes priority; onCreate passes null, so the launching Intent is used.
        Intent enterIntent = intent == null ? getIntent() : intent;
        // Both flags default to true, so an Intent without extras places an outgoing video call.
        mIs_call_out = enterIntent.getBooleanExtra("is_call_out", true);
        boolean is_video = enterIntent.getBooleanExtra("is_video", true);
        String callNumber = enterIntent.getStringExtra("call_number");
        String comingNumber = enterIntent.getStringExtra("coming_number");
        // -2 marks a missing id; setSipCall then ignores an incoming request.
        int id = enterIntent.getIntExtra("call_id", -2);
        setSipCall(id, mIs_call_out, is_video, callNumber);
        if (mSIPCall != null) {
            String remoteURI = mSIPCall.remoteURI;
            if (!TextUtils.isEmpty(remoteURI)) {
                LogUtils.e(TAG, "remoteURI:" + remoteURI);
                // A remote URI containing "MCU" takes the incoming number; otherwise the dialed
                // number is used only when it has at least five characters, so "1234" leaves
                // meetNumber empty.
                if (mSIPCall.remoteURI.contains("MCU")) {
                    meetNumber = comingNumber;
                } else if (!TextUtils.isEmpty(callNumber) && callNumber.length() >= 5) {
                    meetNumber = callNumber;
                }
            } else {
                LogUtils.e(TAG, "remoteURI2:  " + remoteURI);
            }
        }
        mLocalVideoLayout.setVisibility(View.VISIBLE);
        mLocalVideoView.setVisibility(View.VISIBLE);
        mCallingMonitor.setVisibility(View.VISIBLE);
        // The answer control shows only for incoming calls, since an outgoing call is answered by
        // the far end.
        mCallingMonitor.setConnectVisibility(!mIs_call_out);
        mCallingMonitor.setText(mIs_call_out, callNumber, comingNumber);
        mCallingMonitor.setCallback(new CallingMonitor.Callback() {
            @Override
            public void onHangup() {
                LogUtils.d(TAG,"点击挂断了");
                hangup();
            }

            @Override
            public void onAnswer() {
                LogUtils.d(TAG,"点击接通了");
                answer();
                // Hides the ringing panel and shows the plain hangup button right away instead of
                // waiting for the answer event.
                mCallingMonitor.setVisibility(View.INVISIBLE);
                btnHangup.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Back is ignored, so the screen closes only through finish on a hangup event or a missing
     * call.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * 点击挂断
     */
    private void hangup() {
        // Only sends the request; the screen closes when the hangup event arrives.
        if (mSIPCall != null) {
            mSIPCall.hangup();
        }
    }

    /**
     * 点击应答
     */
    private void answer() {
        if (mSIPCall != null) {
            mSIPCall.answer();
        }
    }

    public void setSipCall(int callId, boolean is_call_out, boolean is_video, String callNumber) {
        if (is_call_out) {
            callOut(mDefaultAccount, callNumber, is_video);
        } else {
            if (callId != -2) {
                inComingCall(callId);
            }
        }
    }

    private void inComingCall(int id) {
        // initData sets meetNumber after this runs, so it logs empty here.
        Log.d(TAG, "id:" + id +", MEET_NUMBER: "+", meetNumber:"+meetNumber);
        SIPCall sipCall = SIPEngine.getInstance().getCallById(id);
        setSIPListener(sipCall);
    }

    private void autoConnect() {
        // Answers after a 2000 ms delay on the Timer thread, then cancels that timer so it runs
        // once.
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mSIPCall != null) {
                    mSIPCall.answer();
                }
                if (mTimer != null) {
                    mTimer.cancel();
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 2000);
    }

    /**
     * Called from both answer and hangup events so a pending delayed answer cannot fire once the
     * call has already been settled.
     */
    private void releaseAutoConnect() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void setSIPListener(SIPCall sipCall) {
        Log.d(TAG,"sipCall:"+sipCall);
        this.mSIPCall = sipCall;
        // No call object means nothing to show, so the screen closes at once.
        if (sipCall == null) {
            finish();
            return;
        }
        mSIPCall.setCallEventListener(new SIPCall.CallEventListener() {
            @Override
            public void onMediaState(SIPCall sipCall) {
                Log.d(TAG, "UDPBroadcast onMediaState...视频通话界面,call.mainPt:,call.codecType" + sipCall.codecType + ",call.withVideo:" + sipCall.withVideo + ", call.remoteURI:" + sipCall.remoteURI + ",call.localURI:" + sipCall.localURI +  ", call.remoteVideoPort:" + sipCall.remoteVideoPort + ", call.localVideoPort:" + sipCall.localVideoPort + ",time:"  );
            }

            @Override
            public void onCalling(SIPCall sipCall) {
            }

            @Override
            public void onConnecting(SIPCall sipCall) {
            }

            @Override
            public void onAnswer(SIPCall sipCall) {
                releaseAutoConnect();
                Log.d(TAG, "onAnswer 接通的消息 ");
                // Audio-only calls skip the video pipeline, but the UI switch below still runs.
                if (sipCall.withVideo) {
                    mVideoMonitor.onStart(VideoMeetActivity.this, mServer, sipCall.localVideoPort, sipCall.remoteVideoPort, sipCall.payLoad, mLocalVideoView, mRemoteVideoView);
                }
                // The view change is posted to the UI thread, and the visibility check keeps a tap
                // on answer and this event from toggling twice.
                runOnUiThread(() -> {
                    if (mCallingMonitor.getVisibility() != View.INVISIBLE) {
                        mCallingMonitor.setVisibility(View.INVISIBLE);
                        btnHangup.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onHangup(SIPCall sipCall, int code) {
                releaseAutoConnect();
                mVideoMonitor.onDestroy();
                runOnUiThread(() -> {
                    // SIP 603 is Decline, so a declined call closes without the remote-hangup
                    // toast; any other code shows it.
                    if (code != 603) {
                        LogUtils.d(TAG, "onHangup:ToastUtil");
                        Toast.makeText(VideoMeetActivity.this, "对方挂断", Toast.LENGTH_SHORT).show();
                    }
                });
                // Called from the event thread, outside the runOnUiThread block.
                finish();
            }
        });
    }

    private void callOut(SIPAccount account, String number, boolean isVideo) {
        // With no default account no call is made and no listener is set, so mSIPCall stays null
        // and answer and hangup do nothing.
        if (account == null) {
            return;
        }
        setSIPListener(account.makeCallWithOptions(number, isVideo));
    }

    private void initView() {
        mVideoMonitor = new MediaVideoMonitor();
        // One EGL context is shared by both renderers, which must be initialized with it before
        // they draw.
        rootEglBase = EglBase.create();
        mLocalVideoView.init(rootEglBase.getEglBaseContext(), null);
        mRemoteVideoView.init(rootEglBase.getEglBaseContext(), null);
        // Puts the local surface above the remote one so the small preview is not hidden behind
        // the full-size view.
        mLocalVideoView.setZOrderMediaOverlay(true);
        updateVideoLayout(mLocalVideoView, mRemoteVideoView,mLocalVideoLayout,mRemoteVideoLayout);
        // Tapping the preview switches the camera through the media monitor.
        mLocalVideoView.setOnClickListener(v -> {
                   mVideoMonitor.switchCamera();
        });
    }

    public void updateVideoLayout(SMSurfaceViewRenderer localRender ,SMSurfaceViewRenderer remoteRender , SMPercentFrameLayout localLayout, SMPercentFrameLayout remoteLayout) {
        // Leaves the layout unchanged unless all four views are present.
        if (localRender == null || remoteRender == null) {
            return;
        }
        if (localLayout == null || remoteLayout == null) {
            return;
        }
        remoteLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        remoteRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRender.setMirror(false);
        localLayout.setPosition(LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
        localRender.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localRender.setMirror(false);
        remoteRender.requestLayout();
        localRender.requestLayout();
    }

    /**
     * The EGL base is released after the renderers that were created from its context.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The call outlives the screen, so its events must no longer reach it.
        if (mSIPCall != null) {
            mSIPCall.setCallEventListener(null);
        }
        mSIPCall = null;
        mLocalVideoView.release();
        mRemoteVideoView.release();
        rootEglBase.release();
    }
}
