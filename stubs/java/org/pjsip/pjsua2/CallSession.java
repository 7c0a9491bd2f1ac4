/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): one invite session (a pjsua call) with its dialog, SDP offer/answer and state. State
 * and media changes reach the attached Call through onCallState / onCallMediaState, never while a
 * lock is held. The last status code follows pjsip's rule: a higher code replaces a lower one.
 */
package org.pjsip.pjsua2;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

final class CallSession {
    final SipUa ua;
    final Account account;
    final int id;
    final boolean incoming;
    String sipCallId;
    private volatile Call call;

    // Guarded by this.
    private pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
    private int cause;
    private String localUri;
    private String remoteUri;
    private CallSetting setting;
    private Dialog dialog;
    private ClientTransaction inviteTx;
    private ServerTransaction inviteSt;
    private Request invite;
    private String localTag;
    private String localAddr;
    private int audioPort;
    private int videoPort;
    private Sdp local;
    private Sdp remote;
    private boolean mediaActive;
    private boolean localHold;
    private boolean provisional;
    private boolean cancelPending;
    private boolean hangingUp;
    private boolean reinvitePending;

    private CallSession(SipUa ua, Account account, int id, boolean incoming) {
        this.ua = ua;
        this.account = account;
        this.id = id;
        this.incoming = incoming;
    }

    void attach(Call call) {
        this.call = call;
    }

    void detach(Call call) {
        if (this.call == call) {
            this.call = null;
        }
    }

    // ---- callbacks (no lock held) ----

    private void enter(pjsip_inv_state newState) {
        synchronized (this) {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            state = newState;
        }
        stateChanged();
    }

    private void stateChanged() {
        Call c = call;
        if (c != null) {
            try {
                c.onCallState(new OnCallStateParam());
            } catch (Throwable t) {
                ua.log(1, "onCallState failed: " + t);
            }
        }
    }

    private void mediaChanged() {
        Call c = call;
        if (c != null) {
            try {
                c.onCallMediaState(new OnCallMediaStateParam());
            } catch (Throwable t) {
                ua.log(1, "onCallMediaState failed: " + t);
            }
        }
    }

    private synchronized void setCause(int code) {
        if (code > cause || cause == 0) {
            cause = code;
        }
    }

    /** Ends the session once, whichever of its ends comes first. */
    private void disconnected() {
        synchronized (this) {
            if (state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            mediaActive = false;
        }
        ua.removeCall(this);
        stateChanged();
    }

    // ---- call information ----

    synchronized CallInfo info() {
        CallInfo ci = new CallInfo();
        ci.state = state;
        ci.localUri = localUri;
        ci.remoteUri = remoteUri;
        ci.lastStatusCode = pjsip_status_code.swigToEnum(cause);
        ci.setting = setting.copy();
        String audioPt = null;
        for (int i = 0; local != null && i < local.media.size(); i++) {
            Sdp.M l = local.media.get(i);
            Sdp.M r = remote != null && i < remote.media.size() ? remote.media.get(i) : null;
            boolean audio = "audio".equals(l.type);
            boolean video = "video".equals(l.type);
            pjsua_call_media_status status = pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE;
            if (mediaActive && l.port != 0 && r != null && r.port != 0) {
                if (localHold) {
                    status = pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD;
                } else if (Sdp.SENDONLY.equals(r.dir) || Sdp.INACTIVE.equals(r.dir)) {
                    status = pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD;
                } else {
                    status = pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
                }
            }
            ci.media.add(new CallMediaInfo(audio ? pjmedia_type.PJMEDIA_TYPE_AUDIO
                    : video ? pjmedia_type.PJMEDIA_TYPE_VIDEO : pjmedia_type.PJMEDIA_TYPE_NONE, status));
            if (l.port == 0 || (r != null && r.port == 0)) {
                continue;
            }
            String pt = negotiatedPt(l, r);
            if (video && ci.localvideoport == 0) {
                ci.localvideoport = l.port;
                ci.revideoport = r != null ? r.port : 0;
                ci.pt = Long.parseLong(pt);
                ci.videocode = l.codec(pt);
            } else if (audio && audioPt == null) {
                audioPt = pt;
            }
        }
        if (ci.localvideoport == 0 && audioPt != null) {
            ci.pt = Long.parseLong(audioPt);
        }
        for (int i = 0; remote != null && i < remote.media.size(); i++) {
            if ("video".equals(remote.media.get(i).type) && remote.media.get(i).port != 0) {
                ci.remVideoCount++;
            }
        }
        return ci;
    }

    /** The first of the remote side's formats that the local side has too. */
    private static String negotiatedPt(Sdp.M l, Sdp.M r) {
        if (r != null) {
            for (String pt : r.fmts) {
                if (l.fmts.contains(pt)) {
                    return pt;
                }
            }
        }
        return l.fmts.get(0);
    }

    synchronized int videoStreamIndex() {
        for (int i = 0; local != null && i < local.media.size(); i++) {
            if ("video".equals(local.media.get(i).type) && local.media.get(i).port != 0) {
                return i;
            }
        }
        return -1;
    }

    private synchronized void requireState(pjsip_inv_state... allowed) throws Exception {
        for (pjsip_inv_state s : allowed) {
            if (state == s) {
                return;
            }
        }
        throw new Exception("PJSIP_ESESSIONSTATE: call " + id + " is " + state);
    }

    // ---- outgoing call ----

    static CallSession outgoing(SipUa ua, Account account) {
        return new CallSession(ua, account, ua.newCallId(), false);
    }

    /**
     * Builds the INVITE with its SDP offer (audio, and video when the setting asks for it), reports
     * CALLING, then sends it. CALLING comes before anything the far end can answer.
     */
    void makeCall(Call c, String dest, CallOpParam prm) throws Exception {
        Address to = ua.addresses.createAddress(dest);
        if (!(to.getURI() instanceof SipURI)) {
            throw new Exception("PJSIP_EINVALIDURI: " + dest);
        }
        AccountConfig cfg = account.config();
        synchronized (this) {
            localAddr = ua.localAddressFor(to.getURI());
            setting = prm.getOpt().copy();
            audioPort = Sdp.allocPort();
            videoPort = setting.getVideoCount() > 0 ? Sdp.allocPort() : 0;
            local = new Sdp();
            local.addr = localAddr;
            local.media.add(Sdp.audioOffer(audioPort));
            if (videoPort != 0) {
                local.media.add(Sdp.videoOffer(videoPort));
            }
            invite = ua.request(Request.INVITE, to.getURI(), cfg.getIdUri(), to, null, 1, ua.tag(), localAddr);
            invite.addHeader(ua.contact(Account.userOf(cfg), localAddr));
            ua.setBody(invite, "application", "sdp", local.toString());
            inviteTx = ua.transaction(invite, new InviteHandler());
            dialog = inviteTx.getDialog();
            sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
            localUri = cfg.getIdUri();
            remoteUri = dest;
        }
        ua.addCall(this);
        attach(c);
        enter(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
        try {
            inviteTx.sendRequest();
        } catch (Exception e) {
            ua.log(1, "INVITE not sent: " + e);
            setCause(Response.SERVICE_UNAVAILABLE);
            disconnected();
        }
    }

    /** Answers to our INVITE. */
    private final class InviteHandler extends SipUa.Handler {
        AccountConfig credentials() {
            return account.config();
        }

        void retried(ClientTransaction tx) {
            synchronized (CallSession.this) {
                inviteTx = tx;
                dialog = tx.getDialog();
            }
        }

        void onResponse(Response response) {
            int code = response.getStatusCode();
            if (code < 200) {
                boolean cancelNow;
                boolean early;
                synchronized (CallSession.this) {
                    provisional = true;
                    cancelNow = cancelPending;
                    cancelPending = false;
                    early = code > 100 && state == pjsip_inv_state.PJSIP_INV_STATE_CALLING;
                }
                if (cancelNow) {
                    sendCancel();
                }
                if (code > 100) {
                    setCause(code);
                }
                if (early) {
                    enter(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
                }
            } else if (code < 300) {
                boolean bye;
                synchronized (CallSession.this) {
                    if (state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING
                            || state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED
                            || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                        return;
                    }
                    Sdp answer = Sdp.parse(SipUa.body(response));
                    if (answer != null) {
                        remote = answer;
                        mediaActive = true;
                    }
                    bye = hangingUp;
                }
                setCause(code);
                try {
                    ua.sendAck(dialog, response, localAddr);
                } catch (Exception e) {
                    ua.log(1, "ACK not sent: " + e);
                }
                if (bye) {
                    // Our CANCEL crossed the answer: end the call that came up.
                    sendBye();
                    return;
                }
                enter(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
                mediaChanged();
                enter(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
            } else {
                setCause(code);
                disconnected();
            }
        }

        void onTimeout() {
            setCause(Response.REQUEST_TIMEOUT);
            disconnected();
        }
    }

    private void sendCancel() {
        try {
            ua.cancel(inviteTx);
        } catch (Exception e) {
            ua.log(1, "CANCEL not sent: " + e);
        }
    }

    private void sendBye() {
        try {
            Request bye = ua.request(dialog, Request.BYE, localAddr);
            ua.send(dialog, bye, new SipUa.Handler() {
                AccountConfig credentials() {
                    return account.config();
                }

                void onResponse(Response response) {
                    if (response.getStatusCode() >= 200) {
                        disconnected();
                    }
                }

                void onTimeout() {
                    disconnected();
                }
            });
        } catch (Exception e) {
            ua.log(1, "BYE not sent: " + e);
            disconnected();
        }
    }

    // ---- incoming call ----

    static CallSession incoming(SipUa ua, Account account, int id, ServerTransaction st, Request invite) throws Exception {
        CallSession s = new CallSession(ua, account, id, true);
        synchronized (s) {
            s.inviteSt = st;
            s.invite = invite;
            s.dialog = st.getDialog();
            s.sipCallId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
            s.localTag = ua.tag();
            s.remoteUri = ((FromHeader) invite.getHeader(FromHeader.NAME)).getAddress().getURI().toString();
            s.localUri = ((ToHeader) invite.getHeader(ToHeader.NAME)).getAddress().getURI().toString();
            ViaHeader via = (ViaHeader) invite.getHeader(ViaHeader.NAME);
            s.localAddr = ua.localAddressFor(via.getReceived() != null ? via.getReceived() : via.getHost(), via.getPort());
            s.remote = Sdp.parse(SipUa.body(invite));
            s.setting = new CallSetting();
            boolean videoOffered = s.remote != null && s.remote.hasVideo();
            s.setting.setVideoCount(videoOffered ? 1 : 0);
            s.audioPort = Sdp.allocPort();
            s.videoPort = videoOffered ? Sdp.allocPort() : 0;
            if (s.remote != null) {
                // The answer is made now, so the ports and payload are known while it rings.
                s.local = Sdp.answer(s.remote, s.localAddr, s.audioPort, s.videoPort, false);
            } else {
                s.local = new Sdp();
                s.local.addr = s.localAddr;
                s.local.media.add(Sdp.audioOffer(s.audioPort));
            }
            s.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
        st.sendResponse(ua.response(Response.TRYING, invite, null));
        return s;
    }

    /** Hands the new call to the account; a call nobody takes is declined. */
    void ringing(Account acc) {
        try {
            acc.onIncomingCall(new OnIncomingCallParam(id));
        } catch (Throwable t) {
            ua.log(1, "onIncomingCall failed: " + t);
        }
        if (call == null) {
            reject(Response.DECLINE);
        }
    }

    void answer(CallOpParam prm) throws Exception {
        int code = prm.getStatusCode() == null ? 0 : prm.getStatusCode().swigValue();
        if (!incoming || code < 100) {
            throw new Exception("PJ_EINVAL: cannot answer call " + id + " with " + code);
        }
        requireState(pjsip_inv_state.PJSIP_INV_STATE_INCOMING, pjsip_inv_state.PJSIP_INV_STATE_EARLY);
        if (code < 200) {
            inviteSt.sendResponse(inviteResponse(code, false));
            setCause(code);
            boolean early;
            synchronized (this) {
                early = state == pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            }
            if (early) {
                enter(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
            }
        } else if (code < 300) {
            setCause(code);
            synchronized (this) {
                mediaActive = remote != null;
            }
            // Reported before the 200 leaves, so the ACK's CONFIRMED cannot overtake them.
            enter(pjsip_inv_state.PJSIP_INV_STATE_CONNECTING);
            mediaChanged();
            inviteSt.sendResponse(inviteResponse(code, true));
        } else {
            reject(code);
        }
    }

    private Response inviteResponse(int code, boolean withSdp) throws Exception {
        Response response = ua.response(code, invite, localTag);
        response.addHeader(ua.contact(Account.userOf(account.config()), localAddr));
        if (withSdp) {
            ua.setBody(response, "application", "sdp", local.toString());
        }
        return response;
    }

    private void reject(int code) {
        try {
            inviteSt.sendResponse(ua.response(code, invite, localTag));
        } catch (Exception e) {
            ua.log(1, "final response not sent: " + e);
        }
        setCause(code);
        disconnected();
    }

    void onAck() {
        boolean confirm;
        synchronized (this) {
            confirm = incoming && state == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING;
        }
        if (confirm) {
            enter(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        }
    }

    void onRemoteBye() {
        setCause(Response.OK);
        disconnected();
    }

    void onRemoteCancel() {
        synchronized (this) {
            if (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                return;
            }
        }
        reject(Response.REQUEST_TERMINATED);
    }

    /** A re-INVITE from the far end (hold, resume): answered with 200 and our SDP. */
    void onReinvite(ServerTransaction st, Request request) throws Exception {
        Sdp offer = Sdp.parse(SipUa.body(request));
        if (offer != null && call != null) {
            // pjsua2 passes the parsed offer in this parameter and reads back the status code and
            // call setting the handler sets, so an application can reject or reshape the answer;
            // here the parameter holds an empty SdpSession and is dropped after the call, so
            // nothing the handler sets reaches the 200 answer built below.
            call.onCallRxOffer(new OnCallRxOfferParam(new SdpSession()));
        }
        Response response;
        synchronized (this) {
            if (offer != null) {
                Sdp answer = Sdp.answer(offer, localAddr, audioPort, videoStreamIndex() >= 0 ? videoPort : 0, localHold);
                answer.sessId = local.sessId;
                answer.version = local.version + 1;
                local = answer;
                remote = offer;
            }
            response = ua.response(Response.OK, request, null);
            response.addHeader(ua.contact(Account.userOf(account.config()), localAddr));
            ua.setBody(response, "application", "sdp", local.toString());
        }
        st.sendResponse(response);
        mediaChanged();
    }

    // ---- operations of an established call ----

    void hangup(CallOpParam prm) throws Exception {
        int code = prm.getStatusCode() == null ? 0 : prm.getStatusCode().swigValue();
        pjsip_inv_state s;
        boolean cancelNow = false;
        synchronized (this) {
            s = state;
            if (s == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED || s == pjsip_inv_state.PJSIP_INV_STATE_NULL || hangingUp) {
                return;
            }
            if (code == 0) {
                code = s == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? Response.OK
                        : incoming ? Response.DECLINE : Response.REQUEST_TERMINATED;
            }
            if (!incoming && (s == pjsip_inv_state.PJSIP_INV_STATE_CALLING || s == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
                // A CANCEL may only follow a provisional answer; until then it waits.
                hangingUp = true;
                cancelNow = provisional;
                cancelPending = !provisional;
            } else if (!incoming || (s != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && s != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
                hangingUp = true;
            }
        }
        if (incoming && (s == pjsip_inv_state.PJSIP_INV_STATE_INCOMING || s == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            reject(code >= 300 ? code : Response.DECLINE);
            return;
        }
        setCause(code);
        if (!incoming && (s == pjsip_inv_state.PJSIP_INV_STATE_CALLING || s == pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
            if (cancelNow) {
                sendCancel();
            }
            return;
        }
        sendBye();
    }

    /** Library shutdown: the call ends without reports. */
    void endQuietly() {
        call = null;
        try {
            CallOpParam prm = new CallOpParam();
            hangup(prm);
        } catch (Exception e) {
            ua.log(2, "call " + id + " not ended: " + e);
        }
    }

    /**
     * Sends a re-INVITE with a new offer: on hold (sendonly) or not, and with the video stream
     * removed (port 0) when asked. The media change is reported when the far end accepts.
     */
    void reinvite(Boolean hold, boolean removeVideo) throws Exception {
        requireState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        Sdp offer = new Sdp();
        boolean newHold;
        Request request;
        synchronized (this) {
            if (reinvitePending) {
                throw new Exception("PJSIP_EPENDINGTX: a re-INVITE of call " + id + " is pending");
            }
            newHold = hold != null ? hold : localHold;
            // A hold offer here is always sendonly, whereas pjsua offers inactive instead when the
            // far end already holds the call.
            String dir = newHold ? Sdp.SENDONLY : Sdp.SENDRECV;
            offer.addr = localAddr;
            offer.sessId = local.sessId;
            offer.version = local.version + 1;
            for (Sdp.M m : local.media) {
                boolean dropped = m.port == 0 || (removeVideo && "video".equals(m.type));
                offer.media.add(Sdp.copy(m, dropped ? 0 : m.port, dir));
            }
            request = ua.request(dialog, Request.INVITE, localAddr);
            request.addHeader(ua.contact(Account.userOf(account.config()), localAddr));
            ua.setBody(request, "application", "sdp", offer.toString());
            reinvitePending = true;
        }
        try {
            ua.send(dialog, request, new SipUa.Handler() {
                AccountConfig credentials() {
                    return account.config();
                }

                void onResponse(Response response) {
                    int code = response.getStatusCode();
                    if (code < 200) {
                        return;
                    }
                    synchronized (CallSession.this) {
                        reinvitePending = false;
                        if (code < 300) {
                            Sdp answer = Sdp.parse(SipUa.body(response));
                            local = offer;
                            localHold = newHold;
                            if (answer != null) {
                                remote = answer;
                            }
                        }
                    }
                    if (code < 300) {
                        try {
                            ua.sendAck(dialog, response, localAddr);
                        } catch (Exception e) {
                            ua.log(1, "ACK not sent: " + e);
                        }
                        mediaChanged();
                    }
                }

                void onTimeout() {
                    synchronized (CallSession.this) {
                        reinvitePending = false;
                    }
                }
            });
        } catch (Exception e) {
            synchronized (this) {
                reinvitePending = false;
            }
            throw e;
        }
    }

    /** REFER to another party; a bare number is taken as a user at the call's remote host. */
    void xfer(String dest) throws Exception {
        requireState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        String target = dest;
        Request request;
        synchronized (this) {
            if (!dest.contains(":")) {
                SipURI remoteSip = (SipURI) ua.addresses.createURI(remoteUri);
                target = "sip:" + dest + "@" + remoteSip.getHost() + (remoteSip.getPort() > 0 ? ":" + remoteSip.getPort() : "");
            }
            request = ua.request(dialog, Request.REFER, localAddr);
            request.addHeader(ua.headers.createReferToHeader(ua.addresses.createAddress(target)));
            request.addHeader(ua.contact(Account.userOf(account.config()), localAddr));
        }
        ua.send(dialog, request, SipUa.ignoring(account.config()));
    }

    /** DTMF digits as SIP INFO (application/dtmf-relay), one request a digit. */
    void dialDtmf(String digits) throws Exception {
        requireState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
        // pjsua2's dialDtmf sends RFC 2833 telephone events in the audio stream; here each digit
        // becomes its own INFO request with a fixed duration of 160, and the responses are not
        // checked.
        for (char digit : digits.toCharArray()) {
            Request request;
            synchronized (this) {
                request = ua.request(dialog, Request.INFO, localAddr);
            }
            ua.setBody(request, "application", "dtmf-relay", "Signal=" + digit + "\r\nDuration=160\r\n");
            ua.send(dialog, request, SipUa.ignoring(account.config()));
        }
    }
}
