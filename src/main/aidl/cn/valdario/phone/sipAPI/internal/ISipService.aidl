package cn.valdario.phone.sipAPI.internal;

import cn.valdario.phone.sipAPI.SIPAccount;
import cn.valdario.phone.sipAPI.SIPCall;
import cn.valdario.phone.sipAPI.internal.AccountCfg;
import cn.valdario.phone.sipAPI.internal.ISIPMonitor;

/**
 * SIP服务AIDL：账号、通话与消息操作，由SipService实现
 */
interface ISipService {
    /** 初始化SIP协议栈，完成后回调monitor */
    void sipInit(String appDir, ISIPMonitor monitor);
    /** 添加账号（占位账号被改写） */
    void addAccount(in AccountCfg cfg);
    /** 修改账号配置并重新注册 */
    void updateAccount(in SIPAccount account, in AccountCfg cfg);
    /** 注销账号 */
    void deleteAccount(in SIPAccount account);
    /** 全部账号 */
    List<SIPAccount> getAllAccount();
    /** 接听 */
    void answer(int callID);
    /** 是否有多路通话 */
    boolean isBusy();
    /** 挂断 */
    void hangup(int callID);
    /** 去掉视频流 */
    void vidSetStream(int callID);
    /** 发送DTMF */
    void sendDtmf(int callID, String digits);
    /** 保持 */
    void hold(int callID);
    /** 恢复 */
    void resume(int callID);
    /** 强拆 */
    void forced(int callID);
    /** 转接 */
    void xfer(int callID, String dest);
    /** 发送即时消息 */
    void sendMessage(in SIPAccount account, String url, String msgBody, String contentType);
    /** 自动应答 */
    void switchToAutoAnswer();
    /** 呼出，进入CALLING状态后返回 */
    SIPCall makeCallWithOptions(String extNr, in SIPAccount account, boolean withVideo);
    /** 多方会议 */
    void makeConferenceCall(in int[] callIds);
    /** 退出协议栈 */
    void exit();
    /** 注册/注销 */
    void registration(in SIPAccount account, boolean enable);
    /** 当前通话 */
    List<SIPCall> getCallList();
    /** 接口版本 */
    int getVersion();
    /** 回声消除 */
    void setEchoCancellation(boolean on);
}
