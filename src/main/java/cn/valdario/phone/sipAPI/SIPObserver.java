/*
 * Callbacks for account creation, incoming calls, which return a call, and buddy state.
 */
package cn.valdario.phone.sipAPI;

import org.pjsip.pjsua2.OnIncomingCallParam;

public interface SIPObserver {
    void onCreateAccount(SIPAccount account);

    SIPCall onIncomingCall(SIPAccount account, OnIncomingCallParam prm);

    void notifyBuddyState(SIPBuddy buddy);
}
