parcelable cn.valdario.phone.sipAPI.SIPAccount;
parcelable cn.valdario.phone.sipAPI.SIPCall;
parcelable cn.valdario.phone.sipAPI.MsgParam;
parcelable cn.valdario.phone.sipAPI.internal.AccountCfg;
interface cn.valdario.phone.sipAPI.internal.ISIPMonitor;
