/*
 * Wraps a pjsua2 account so its registration, incoming-call and instant-message events reach app
 * listeners through a RemoteCallbackList of binder stubs. Outgoing calls and registration updates
 * go the other way, through the ISipService given to setService. Each listener wrapper keeps the
 * service that was current when it was created. The account's settings live in an AccountCfg that
 * modify replaces, and the server, port and user name of that config identify the account in
 * isNeededAccount. Only the config and buddy list are written to a Parcel; the observer, service,
 * listeners and online flag are not.
 */
package cn.valdario.phone.sipAPI;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import cn.valdario.phone.sipAPI.internal.AccountCfg;
import cn.valdario.phone.sipAPI.internal.ISIPAccountInterface;
import cn.valdario.phone.sipAPI.internal.ISipService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class SIPAccount extends Account implements Parcelable {
    boolean temp;
    public ArrayList<SIPBuddy> buddyList = new ArrayList<>();
    public AccountCfg cfg;
    /**
     * Set only by onRegState. It is true after a 200 response with a nonzero expiration.
     */
    private boolean isOnline = false;
    /**
     * Builds the SIPCall for an incoming call. It is not restored when the account is read from a
     * Parcel.
     */
    private SIPObserver observer;
    protected ISipService mRemoteService;
    /**
     * Holds the binder wrappers. Every event method below delivers to all of them between a
     * beginBroadcast and its finishBroadcast.
     */
    private RemoteCallbackList<ISIPAccountInterface> mCallbacks = new RemoteCallbackList<>();
    /**
     * Keyed by the decimal string of the listener's hashCode, so removeListener can find the
     * wrapper that addListener registered for that listener.
     */
    Map<String, InternalAccountListener> mAccountListenerList = new HashMap();

    public SIPAccount(AccountCfg cfg, SIPObserver observer) {
        this.cfg = cfg;
        this.observer = observer;
    }

    /**
     * The wrapper registered here is not put in mAccountListenerList, so removeListener cannot
     * reach it.
     */
    public void setListener(final SIPAccountListener listener) {
        this.mCallbacks.register(new InternalAccountListener(this.mRemoteService, listener) {
        });
    }

    public void addListener(final SIPAccountListener listener) {
        // The wrapper captures mRemoteService as it is now; a later setService does not change the
        // service this wrapper hands to incoming calls.
        InternalAccountListener accountListener = new InternalAccountListener(this.mRemoteService, listener) {
        };
        // A wrapper this one replaces in the map is unregistered, as removeListener could no
        // longer reach it.
        InternalAccountListener replaced = this.mAccountListenerList.put("" + listener.hashCode(), accountListener);
        if (replaced != null) {
            this.mCallbacks.unregister(replaced);
        }
        this.mCallbacks.register(accountListener);
    }

    public void removeListener(SIPAccountListener listener) {
        InternalAccountListener accountListener = this.mAccountListenerList.remove("" + listener.hashCode());
        if (accountListener != null) {
            this.mCallbacks.unregister(accountListener);
        }
    }

    /**
     * Turns a bare number into a SIP URI on the account's own server. For example, dest 1001 with
     * server pbx and port 5060 becomes sip:1001@pbx:5060, while a dest containing @ passes
     * unchanged. Returns null when no service is set or the remote call throws.
     */
    public SIPCall makeCallWithOptions(String dest, boolean withVideo) {
        if (this.mRemoteService != null) {
            if (!dest.contains("@")) {
                dest = "sip:" + dest + "@" + getServer() + ":" + getServerPort();
            }
            try {
                SIPCall call = this.mRemoteService.makeCallWithOptions(dest, this, withVideo);
                // null when no call could be placed
                if (call != null)
                    call.setService(this.mRemoteService);
                return call;
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Works like makeCallWithOptions, but targetUrl is passed as given, with no completion to the
     * account's server.
     */
    public SIPCall makeIPCallWithOptions(String targetUrl, boolean isVideo) {
        ISipService service = this.mRemoteService;
        if (service != null) {
            try {
                SIPCall call = service.makeCallWithOptions(targetUrl, this, isVideo);
                if (call != null)
                    call.setService(this.mRemoteService);
                return call;
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    protected void setService(ISipService service) {
        this.mRemoteService = service;
    }

    public String getServer() {
        return this.cfg.getServer();
    }

    public int getServerPort() {
        return this.cfg.getServerPort();
    }

    public String getUsername() {
        return this.cfg.getUsername();
    }

    public String getPassword() {
        return this.cfg.getPassword();
    }

    /**
     * super.modify runs first, so if it throws, cfg keeps the previous config.
     */
    protected void modify(AccountCfg accCfg) throws Exception {
        super.modify(accCfg);
        this.cfg = accCfg;
    }

    /**
     * Applies the AccountCfg held by config through the protected modify above.
     */
    public void modify(SIPAccountConfig config) throws Exception {
        modify(config.toAccountCfg());
    }

    public void create(AccountCfg cfg) throws Exception {
        super.create(cfg);
    }

    @Override // org.pjsip.pjsua2.Account
    protected void onRegState(OnRegStateParam prm) {
        boolean onlineStatus;
        // A 200 with expiration 0, as returned after unregistering, counts as offline.
        if (prm.getCode().swigValue() == pjsip_status_code.PJSIP_SC_OK.swigValue() && prm.getExpiration() != 0) {
            onlineStatus = true;
        } else {
            onlineStatus = false;
        }
        this.isOnline = onlineStatus;
        Log.e("sipdebug", "onRegState:" + this.isOnline + "---" + getUsername() + "  code:" + prm.getCode() + " " + this.mRemoteService);
        // Each beginBroadcast must be paired with the finishBroadcast below. A RemoteException
        // from one listener ends delivery to the remaining listeners.
        int N = this.mCallbacks.beginBroadcast();
        Log.e("sipdebug", "注册了N:" + N);
        for (int i = 0; i < N; i++) {
            try {
                this.mCallbacks.getBroadcastItem(i).onRegState(this.isOnline, prm.getReason());
            } catch (RemoteException e) {
                break;
            }
        }
        this.mCallbacks.finishBroadcast();
    }

    public boolean isOnline() {
        return this.isOnline;
    }

    @Override // org.pjsip.pjsua2.Account
    public boolean isDefault() {
        return super.isDefault();
    }

    public void setDefalut() {
        try {
            setDefault();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // org.pjsip.pjsua2.Account
    protected void onIncomingCall(OnIncomingCallParam prm) {
        // withVideo is set inside the loop from the remote video count, so with no registered
        // listeners it keeps whatever the observer gave it. Any exception stops delivery to later
        // listeners.
        SIPCall call = this.observer.onIncomingCall(this, prm);
        int N = this.mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                call.withVideo = call.getCallInternel().getInfo().getRemVideoCount() > 0;
                this.mCallbacks.getBroadcastItem(i).onIncomingCall(call);
            } catch (RemoteException e) {
                break;
            } catch (Exception e2) {
                e2.printStackTrace();
                break;
            }
        }
        this.mCallbacks.finishBroadcast();
    }

    @Override // org.pjsip.pjsua2.Account
    public void onInstantMessage(OnInstantMessageParam prm) {
        // One MsgParam, built from sender, recipient, body and content type, is passed to every
        // listener.
        MsgParam msg = new MsgParam(prm.getFromUri(), prm.getToUri(), prm.getMsgBody(), prm.getContentType());
        int N = this.mCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                this.mCallbacks.getBroadcastItem(i).onIncomingMessage(msg);
            } catch (RemoteException e) {
                break;
            }
        }
        this.mCallbacks.finishBroadcast();
    }

    @Override // org.pjsip.pjsua2.Account
    protected void setRegistration(boolean renew) {
        try {
            Log.d("DEBUG", "setRegistration: >>>" + getUsername() + renew);
            super.setRegistration(renew);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the remote service to do the registration instead of calling setRegistration here. This
     * needs setService to have been called first.
     */
    public void updateRegstration(boolean renew) {
        try {
            this.mRemoteService.registration(this, renew);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * onRegStarted is only forwarded by the wrapper; no method of SIPAccount broadcasts it.
     */
    public interface SIPAccountListener {
        void onIncomingCall(SIPCall call);

        void onIncomingMessage(MsgParam msg);

        void onRegStarted(boolean started);

        void onRegState(boolean online, String reason);
    }

    public static final Parcelable.Creator<SIPAccount> CREATOR = new Parcelable.Creator<SIPAccount>() {
        @Override // android.os.Parcelable.Creator
        public SIPAccount createFromParcel(Parcel in) {
            return new SIPAccount(in);
        }

        @Override // android.os.Parcelable.Creator
        public SIPAccount[] newArray(int size) {
            return new SIPAccount[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    /**
     * Only cfg and buddyList are written. The observer, service, listeners and online state are
     * not.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read back in SIPAccount(Parcel)
        dest.writeParcelable(this.cfg, 0);
        dest.writeTypedList(this.buddyList);
    }

    /**
     * Rebuilds the account from cfg and the buddy list. The observer stays null, and the service
     * stays unset until setService is called.
     */
    private SIPAccount(Parcel in) {
        this.cfg = in.readParcelable(AccountCfg.class.getClassLoader());
        in.readTypedList(this.buddyList, SIPBuddy.CREATOR);
    }

    @Override // org.pjsip.pjsua2.Account
    public int getId() {
        return super.getId();
    }

    /**
     * True only when server and user name match exactly and the port is equal.
     */
    public boolean isNeededAccount(String domain, int port, String user) {
        return getServer().equals(domain) && getServerPort() == port && getUsername().equals(user);
    }

    @Override // java.lang.Object
    public String toString() {
        return "SIPAccount{buddyList=" + this.buddyList + ", cfg=" + this.cfg + ", isOnline=" + this.isOnline + '}';
    }

    /**
     * Extends the generated Stub so that RemoteCallbackList, which holds binder interfaces, can
     * store it. Each callback reads the wrapped listener once and forwards only when it is not
     * null.
     */
    private static abstract class InternalAccountListener extends ISIPAccountInterface.Stub {
        SIPAccountListener listener;
        ISipService service;

        protected InternalAccountListener(ISipService service, SIPAccountListener listener) {
            this.service = service;
            this.listener = listener;
        }

        @Override // cn.valdario.phone.sipAPI.internal.ISIPAccountInterface
        public void onRegState(boolean isOnline, String reason) throws RemoteException {
            SIPAccountListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onRegState(isOnline, reason);
            }
        }

        @Override // cn.valdario.phone.sipAPI.internal.ISIPAccountInterface
        public void onIncomingCall(SIPCall call) throws RemoteException {
            // Binds the call to the service captured when this wrapper was created, before the app
            // listener sees the call.
            call.setService(this.service);
            SIPAccountListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onIncomingCall(call);
            }
        }

        @Override // cn.valdario.phone.sipAPI.internal.ISIPAccountInterface
        public void onIncomingMessage(MsgParam msg) throws RemoteException {
            SIPAccountListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onIncomingMessage(msg);
            }
        }

        @Override // cn.valdario.phone.sipAPI.internal.ISIPAccountInterface
        public void onRegStarted(boolean started) throws RemoteException {
            SIPAccountListener currentListener = this.listener;
            if (currentListener != null) {
                currentListener.onRegStarted(started);
            }
        }
    }
}
