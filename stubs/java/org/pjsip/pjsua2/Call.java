/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a call. new Call(account, id) attaches to the incoming call with that id (id -1:
 * a new call for makeCall); the CallSession behind it does the signalling. swigCPtr is the handle
 * Call(long, boolean) attaches another wrapper by. Audio of the conference bridge is a plain
 * stand-in (devices).
 */
package org.pjsip.pjsua2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Call {
    private static final AtomicLong handles = new AtomicLong(1);
    private static final Map<Long, Call> byHandle = new ConcurrentHashMap<>();

    protected long swigCPtr;
    private final Account account;
    private volatile CallSession session;

    public Call(Account account, int callId) {
        this.account = account;
        this.swigCPtr = handles.getAndIncrement();
        byHandle.put(swigCPtr, this);
        SipUa ua = SipUa.current();
        CallSession s = ua == null || callId == pjsua2Constants.INVALID_ID ? null : ua.call(callId);
        if (s != null) {
            session = s;
            s.attach(this);
        }
    }

    /**
     * Another wrapper of the call behind a handle; it does not own it and gets no callbacks.
     */
    protected Call(long cPtr, boolean cMemoryOwn) {
        this.swigCPtr = cPtr;
        Call owner = byHandle.get(cPtr);
        this.account = owner != null ? owner.account : null;
        this.session = owner != null ? owner.session : null;
    }

    private CallSession session() throws Exception {
        CallSession s = session;
        if (s == null) {
            throw new Exception("PJSIP_ESESSIONTERMINATED: no call");
        }
        return s;
    }

    /**
     * Releases the call; a call that is still up is hung up, as the destructor of pjsua2's Call does.
     */
    public void delete() {
        CallSession s = session;
        if (s != null && byHandle.get(swigCPtr) == this) {
            s.detach(this);
            if (s.info().getState() != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                try {
                    s.hangup(new CallOpParam());
                } catch (Exception e) {
                    s.ua.log(2, "call " + s.id + " not ended on delete: " + e);
                }
            }
        }
        byHandle.remove(swigCPtr, this);
        session = null;
    }

    public int getId() {
        CallSession s = session;
        return s == null ? pjsua2Constants.INVALID_ID : s.id;
    }

    public CallInfo getInfo() throws Exception {
        return session().info();
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (session != null) {
            throw new Exception("PJ_EINVALIDOP: call already made");
        }
        CallSession s = CallSession.outgoing(SipUa.get(), account);
        session = s;
        try {
            s.makeCall(this, dstUri, prm);
        } catch (Exception e) {
            session = null;
            throw e;
        }
    }

    public void answer(CallOpParam prm) throws Exception {
        session().answer(prm);
    }

    public void hangup(CallOpParam prm) throws Exception {
        session().hangup(prm);
    }

    public void setHold(CallOpParam prm) throws Exception {
        session().reinvite(Boolean.TRUE, false);
    }

    /**
     * Offers the media again; with PJSUA_CALL_UNHOLD in the setting's flags the call leaves hold.
     */
    public void reinvite(CallOpParam prm) throws Exception {
        boolean unhold = (prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0;
        session().reinvite(unhold ? Boolean.FALSE : null, false);
    }

    public void xfer(String dest, CallOpParam prm) throws Exception {
        session().xfer(dest);
    }

    public void dialDtmf(String digits) throws Exception {
        session().dialDtmf(digits);
    }

    public int vidGetStreamIdx() {
        CallSession s = session;
        return s == null ? -1 : s.videoStreamIndex();
    }

    public void vidSetStream(pjsua_call_vid_strm_op op, CallVidSetStreamParam param) throws Exception {
        if (op != pjsua_call_vid_strm_op.PJSUA_CALL_VID_STRM_REMOVE) {
            throw new Exception("PJ_ENOTSUP: " + op);
        }
        session().reinvite(null, true);
    }

    /**
     * Conference bridge: a plain stand-in (devices), the calls' audio is not mixed.
     */
    public void processConference(IntVector callIds) {
    }

    public Media getMedia(int medIdx) {
        CallSession s = session;
        CallMediaInfoVector media = s == null ? null : s.info().getMedia();
        if (media != null && medIdx >= 0 && medIdx < media.size()
                && media.get(medIdx).getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
            return new AudioMedia();
        }
        return new Media();
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onCallRxOffer(OnCallRxOfferParam prm) {
    }
}
