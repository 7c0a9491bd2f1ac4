package cn.valdario.phone.sipAPI.internal;

import cn.valdario.phone.sipAPI.MsgParam;
import cn.valdario.phone.sipAPI.SIPCall;

/**
 * SIP账号事件回调AIDL：注册状态、来电、即时消息
 */
interface ISIPAccountInterface {
    /** 推送注册结果 */
    void onRegState(boolean isOnline, String reason);
    /** 推送来电 */
    void onIncomingCall(in SIPCall call);
    /** 推送即时消息 */
    void onIncomingMessage(in MsgParam msg);
    /** 推送注册开始 */
    void onRegStarted(boolean started);
}
