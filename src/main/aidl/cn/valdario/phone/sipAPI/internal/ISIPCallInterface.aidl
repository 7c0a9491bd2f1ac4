package cn.valdario.phone.sipAPI.internal;

/**
 * 通话状态回调AIDL：每个事件带通话ID，由接收方按ID过滤
 */
interface ISIPCallInterface {
    /** 呼出：进入CALLING状态 */
    void onCalling(int callId, String localURI, String remoteURI);
    /** 正在连接（收到/发出200 OK） */
    void onConnecting(int callId);
    /** 媒体协商结果：视频端口、负载类型、编码名 */
    void onMediaState(int callId, String localURI, String remoteURI, boolean withVideo, int localVideoPort, int remoteVideoPort, int payLoad, String codecType);
    /** 通话接通（CONFIRMED） */
    void onAnswer(int callId);
    /** 通话结束，带最后的SIP状态码 */
    void onHangup(int callId, int callStatusCode);
}
