/*
 * Represents one SIP call on the client side of a bound service. Control methods such as hangup,
 * answer and hold send this call's ID through the service interface. The service drives the call
 * through the onCalling, onConnecting, onAnswer, onMediaState and onHangup callbacks, which update
 * the call's fields and state and pass the event to a registered CallEventListener. Calls cross
 * process boundaries as parcels that carry the ID, URIs and video settings. A call read from a
 * parcel has no service until setService is called, so its control methods do nothing before then.
 */
package cn.valdario.phone.sipAPI;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.valdario.phone.sipAPI.internal.ISIPCallInterface;
import cn.valdario.phone.sipAPI.internal.ISipService;
import cn.valdario.phone.sipAPI.internal.SIPCallInternel;
import cn.valdario.phone.sipAPI.util.Log;

public class SIPCall extends ISIPCallInterface.Stub   implements Parcelable {
    public static final int STATE_IDLE = 0;
    public static final int STATE_CALLING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * STATE_CALLING after onCalling or onConnecting, STATE_CONNECTED after onAnswer, and
     * STATE_IDLE after onHangup; each callback sets it before checking the call ID.
     */
    public int state;

    /**
     * Boxed so that null can mean no ID. Every control method except xfer(int, String) and
     * makeConferenceCall does nothing while it is null.
     */
    public  Integer callID;
    public  String localURI;
    public  String remoteURI;
    protected SIPCallInternel callInternel;
    /**
     * Null until setService is called; each control method checks it first, so requests made
     * before then are dropped.
     */
    private ISipService service;

    public interface CallEventListener {
        void onCalling(SIPCall call);

        void onConnecting(SIPCall call);

        void onAnswer(SIPCall call);

        void onHangup(SIPCall call, int statusCode);

        void onMediaState(SIPCall call);
    }


    protected SIPCall(int callId, String localURI, String remoteURI) {
        this.callID = callId;
        this.localURI = localURI;
        this.remoteURI = remoteURI;
    }

    protected void setService(ISipService service){
        this.service = service;
    }
    /**
     * Leaves callID, the URIs and service null, so a call built this way ignores control requests
     * until those are set.
     */
    protected SIPCall(SIPCallInternel callInternel) {
        this.callInternel = callInternel;
    }

    public SIPCallInternel getCallInternel() {
        return callInternel;
    }

    public  void hangup(){
        if (service != null && callID != null) {
            try {
                // A RemoteException is printed and swallowed, so this returns normally whether or
                // not the request reached the service.
                service.hangup(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public  void answer(){
        if (service != null && callID != null) {
            try {
                service.answer(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public  void hold(){
        if (service != null && callID != null) {
            try {
                service.hold(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public  void vidSetStream(){
        if (service != null && callID != null) {
            try {
                service.vidSetStream(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public  void resume(){
        if (service != null && callID != null) {
            try {
                service.resume(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public  void forced(){
        if (service != null && callID != null) {
            try {
                service.forced(callID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the given ID rather than this call's own, so it still works when callID is null, as
     * long as a service is set.
     */
    public void xfer(int callID, String number){
        if(service !=null){
            try {
                service.xfer(callID,number);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void xfer( String number){
        if(service !=null && callID != null){
            try {
                service.xfer(callID,number);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Passes the array through unchanged; this call's own ID is not added to it.
     */
    public void makeConferenceCall(int[] callIds){
        if(service != null){
            try {
                service.makeConferenceCall(callIds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }




    public static final Parcelable.Creator<SIPCall> CREATOR = new Parcelable.Creator<SIPCall>() {  // 注意实现Parcelable接口，这个CREATOR的名字一定不能改，必须为这个
        @Override
        public SIPCall createFromParcel(Parcel in) {
            return new SIPCall(in);
        }

        @Override
        public SIPCall[] newArray(int size) {
            return new SIPCall[size];
        }
    };


    public  int describeContents() {
        return 0;
    }

    /**
     * callID must be non-null here, because writeInt unboxes it. withVideo is written as 1 or 0,
     * and the reading constructor restores true only for 1.
     */
    public  void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callID);
        dest.writeString(localURI);
        dest.writeString(remoteURI);
        dest.writeInt(withVideo ? 1 : 0);
        dest.writeInt(localVideoPort);
        dest.writeInt(remoteVideoPort);
        dest.writeInt(payLoad);
        dest.writeString(codecType);
    }

    /**
     * Media settings, updated by onMediaState and written to the parcel after the URIs.
     */
    public boolean withVideo;
    public int localVideoPort;
    public int remoteVideoPort;
    public int payLoad;
    public String codecType;


    // 读取顺序必须与writeToParcel的写入顺序一致
    private SIPCall(Parcel parcel) {
        callID = parcel.readInt();
        localURI = parcel.readString();
        remoteURI = parcel.readString();
        withVideo = parcel.readInt() == 1;
        localVideoPort = parcel.readInt();
        remoteVideoPort = parcel.readInt();
        payLoad = parcel.readInt();
        this.codecType = parcel.readString();

    }

    /**
     * Every callback skips forwarding while this is null; onCalling is the only one that waits for
     * it.
     */
    private CallEventListener listener;

    // 注册通话事件回调，并唤醒在onCalling中等待的线程
    public void setCallEventListener(CallEventListener listener) {
        this.listener = listener;
        // This call object is the monitor shared with the wait in onCalling.
        synchronized (this) {
            this.notify();
        }
    }

    @Override
    public void onCalling(int callId, String localURI, String remoteURI) throws RemoteException {
        this.state = STATE_CALLING;
        // Events for other call IDs still change state but leave the URIs and the listener
        // untouched.
        if (callId == this.callID) {
            this.localURI = localURI;
            this.remoteURI = remoteURI;
            // With no listener yet, the binder thread blocks here until setCallEventListener
            // notifies; the check is made under the monitor, so that notify cannot come between
            // the check and the wait.
            synchronized (this) {
                if (this.listener == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Checked again because the wait can also end by interruption, which leaves listener
            // null.
            if (this.listener != null) {
                this.listener.onCalling(this);
            }
        }
    }

    @Override
    public void onConnecting(int callId) throws RemoteException {
        this.state = STATE_CALLING;
        if (callId == this.callID) {
            if (this.listener != null) {
                this.listener.onConnecting(this);
            }
        }
    }

    @Override
    public void onMediaState(int callId, String localURI, String remoteURI, boolean withVideo, int localVideoPort, int remoteVideoPort, int payLoad, String codecType) throws RemoteException {
        // Each field is compared with the reported value and replaced if it differs, and the
        // listener gets one onMediaState only when at least one field changed. For example, if
        // only localVideoPort moves from 0 to 4000, that field is updated and the listener is
        // called once; an identical repeated report calls nothing.
        if (callId == this.callID) {
            boolean noticeListener = false;
            if (!stringEquals(this.localURI, localURI)) {
                this.localURI = localURI;
                noticeListener = true;
            }
            if (!stringEquals(this.remoteURI, remoteURI)) {
                this.remoteURI = remoteURI;
                noticeListener = true;
            }

            if (this.withVideo != withVideo) {
                this.withVideo = withVideo;
                noticeListener = true;
            }

            if (this.localVideoPort != localVideoPort) {
                this.localVideoPort = localVideoPort;
                noticeListener = true;
            }

            if (this.remoteVideoPort != remoteVideoPort) {
                this.remoteVideoPort = remoteVideoPort;
                noticeListener = true;
            }

            if (this.payLoad != payLoad) {
                this.payLoad = payLoad;
                noticeListener = true;
            }

            if (!stringEquals(this.codecType, codecType)) {
                this.codecType = codecType;
                noticeListener = true;
            }

            if (noticeListener && this.listener != null) {
                this.listener.onMediaState(this);
            }

            Log.d("SipService", "onMediaState  :" + withVideo + " " + localVideoPort + "  " + remoteVideoPort);

        }

    }

    /**
     * A null stored value always counts as different, so a field that starts null is treated as
     * changed on its first report even when the new value is also null.
     */
    private boolean stringEquals(String stored, String value) {
        if (stored != null) {
            return stored.equals(value);
        }
        return false;
    }

    @Override
    public void onAnswer(int callId) throws RemoteException {
        this.state = STATE_CONNECTED;
        if (callId == this.callID) {
            if (this.listener != null) {
                this.listener.onAnswer(this);
            }
        }
    }

    @Override
    public void onHangup(int callId, int callStatusCode) throws RemoteException {
        this.state = STATE_IDLE;
        if (callId == this.callID) {
            if (this.listener != null) {
                // The status code from the service reaches the listener unchanged.
                this.listener.onHangup(this, callStatusCode);
            }
        }
    }



}
