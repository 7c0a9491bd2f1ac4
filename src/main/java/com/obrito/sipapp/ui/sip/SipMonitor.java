/*
 * Receives SIP engine callbacks. When initialization reports success it keeps the given context,
 * and for each created account it installs a listener that publishes registration results and
 * opens the call screen for incoming calls. Registration results are posted as a sticky EventBus
 * event and may show a toast on the main thread. For an incoming call, the caller name is cut out
 * of the remote URI and handed to VideoMeetActivity in intent extras. Both the toast and the
 * activity start use the context stored by onInitComplete, so that callback must come before any
 * account events.
 */
package com.obrito.sipapp.ui.sip;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.valdario.phone.sipAPI.MsgParam;
import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.SIPEngineMonitor;
import cn.valdario.phone.sipAPI.internal.AccountCfg;

import com.obrito.sipapp.event.CommonMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class SipMonitor implements SIPEngineMonitor{

    private static final String TAG = "SipMonitor";
    private static final int IN_COME_CALL = 2;
    private static final int CONFIRM_CALL = 3;
    Context mContext;

    private AccountCfg tempAccount = null;
    /**
     * Bound to the main looper so the toast is shown on the UI thread, whichever thread delivers
     * the registration callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onInitComplete(Context context, boolean success) {
        // The context is kept even when initialization failed.
        mContext = context;
        if(success) {
            register();
        }
    }

    @Override
    public void onCreateAccount(SIPAccount account) {
        account.setListener(new SIPAccount.SIPAccountListener() {

            //false:注册失败  true:注册成功
            @Override
            public void onRegState(boolean success, String reason) {

                LogUtils.d(TAG, "onRegState: account: " + account.getUsername() + " , " + account.toString() + " , success : " + success + " , reason: " + reason);
                // Results for the account named test are not published and show no toast.
                if("test".equals(account.getUsername())){
                    return;
                }
                // Sticky, so a subscriber that registers later still receives the last
                // registration result.
                EventBus.getDefault().postSticky(new CommonMessageEvent("sip_register",success));


                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared on the first success, so one click gives at most one
                        // toast.
                        if(success && CommonUtils.isMineClick) {
                            CommonUtils.isMineClick = false;
                            Toast.makeText(mContext, "账号登录成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onRegStarted(boolean autoReg) {
            }

            @Override
            public void onIncomingCall(SIPCall call) {
                String remoteURI = call.remoteURI;
                LogUtils.d(TAG ,"remoteURI:"+remoteURI);
                // The caller is extracted from the URI: sip:1001@host splits on @ to sip:1001,
                // then on : to 1001. Without an @ or a colon, the whole URI is kept.
                String uriParts[] = remoteURI.split("@");
                if(uriParts != null && uriParts.length > 1){
                    String userParts[] = uriParts[0].split(":");
                    if(userParts != null && userParts.length > 1){
                        remoteURI = userParts[1];
                    }
                }
                LogUtils.d(TAG ,"remoteURI:"+remoteURI+"===="+call.withVideo);
                startVideoCallActivity(account.getUsername(),remoteURI,call.withVideo,call.callID);

            }

//            好友发送消息功能这里回调
            @Override
            public void onIncomingMessage(MsgParam msgParam) {
                if(msgParam != null) {
                    LogUtils.d(TAG, "fromUri = " + msgParam.fromUri + " , toUri = " + msgParam.toUri + " , msgBody = " + msgParam.msgBody + " , type = " + msgParam.type);
                } else {
                    LogUtils.e(TAG, "MsgParam is null");
                }
            }
        });
    }

    private void startVideoCallActivity(String callNumber,String comingNumber,boolean isVideo,int callId) {
        Intent intent = new Intent(mContext, VideoMeetActivity.class);
        // Required because startActivity is called on a stored Context rather than from an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Marks the call as incoming and passes the local username, the trimmed caller, the call
        // id and the video flag.
        intent.putExtra("is_call_out",false);
        intent.putExtra("call_number",callNumber.trim());
        intent.putExtra("coming_number",comingNumber.trim());
        intent.putExtra("call_id",callId);
        intent.putExtra("is_video",isVideo);

        mContext.startActivity(intent);
    }

    private void register(){
    }


}
