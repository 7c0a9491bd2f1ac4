/*
 * Stand-in for the prison back-end server (HTTP API and SIP server) that cannot be had: its SIP
 * side, over JAIN-SIP (UDP). A registrar that challenges with digest auth (MD5, RFC 2617) and
 * accepts a user only with the SIP password login answered; the far end of the calls the users
 * make (ringing, then answering with SDP); and a caller that rings a registered user when asked.
 * Each answered call ends as a row of that user's call/record.
 */
package backend;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionAlreadyExistsException;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ReferToHeader;
import javax.sip.header.SubscriptionStateHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.pjsip.pjsua2.Sdp;
import org.pjsip.pjsua2.SipStackLog;
import org.pjsip.pjsua2.SipUa;

public final class SipServer implements SipListener {

    /** How long a call to the far end rings before it is answered. */
    private static final long ANSWER_DELAY_MS = 500;
    private static final AtomicInteger STACKS = new AtomicInteger();

    private final PrisonBackend backend;
    private final String host;
    private final int port;
    private final SipStack stack;
    private final SipProvider provider;
    private final AddressFactory addresses;
    private final HeaderFactory headers;
    private final MessageFactory messages;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-sip-timer");
        t.setDaemon(true);
        return t;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();  // phone -> contact
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final Map<String, Call> calls = new ConcurrentHashMap<>();        // Call-ID -> call
    private final List<String> events = new ArrayList<>();

    private static final class Binding {
        final Address contact;
        final long expiresAt;
        final String domain;

        Binding(Address contact, long expiresAt, String domain) {
            this.contact = contact;
            this.expiresAt = expiresAt;
            this.domain = domain;
        }
    }

    /** A call this server carries with a user, as callee (the user called) or caller (ring). */
    private static final class Call {
        final String id;
        final String user;
        final String number;
        final boolean ringing;             // true: we rang the user
        final long sdpId = System.currentTimeMillis();
        int sdpVersion = 1;
        String toTag;
        ServerTransaction inviteTx;        // the user's INVITE, until answered
        ClientTransaction inviteCt;        // our INVITE to the user
        Dialog dialog;
        DatagramSocket audio;
        DatagramSocket video;
        long answeredAt;
        boolean ended;

        Call(String id, String user, String number, boolean ringing) {
            this.id = id;
            this.user = user;
            this.number = number;
            this.ringing = ringing;
        }
    }

    SipServer(PrisonBackend backend, String host, int port) throws Exception {
        this.backend = backend;
        this.host = host;
        this.port = port;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "prison-backend-" + STACKS.incrementAndGet());
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", SipStackLog.class.getName());
        properties.setProperty("gov.nist.javax.sip.SERVER_LOGGER", SipStackLog.class.getName());
        // One thread takes the datagrams in the order they came: a dialog's requests sent back to
        // back (DTMF INFOs) are not refused as out of order.
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        stack = factory.createSipStack(properties);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        ListeningPoint point = stack.createListeningPoint(host, port, ListeningPoint.UDP);
        provider = stack.createSipProvider(point);
        provider.addSipListener(this);
        stack.start();
    }

    String address() {
        return host + ":" + port;
    }

    void stop() {
        timer.shutdownNow();
        for (Call call : calls.values()) {
            closeMedia(call);
        }
        stack.stop();
    }

    // ---- control API ----

    public boolean isRegistered(String phone) {
        return binding(phone) != null;
    }

    /** Rings a registered user (INVITE with an audio, and video, offer to its contact); its Call-ID or null. */
    public String ring(String phone, boolean video) {
        Binding binding = binding(phone);
        if (binding == null) {
            return null;
        }
        try {
            String caller = backend.callerNumber();
            CallIdHeader callId = provider.getNewCallId();
            Request invite = messages.createRequest(binding.contact.getURI(), Request.INVITE, callId,
                    headers.createCSeqHeader(1L, Request.INVITE),
                    headers.createFromHeader(addresses.createAddress(addresses.createSipURI(caller, binding.domain)), tag()),
                    headers.createToHeader(addresses.createAddress(addresses.createSipURI(phone, binding.domain)), null),
                    Collections.singletonList(headers.createViaHeader(host, port, ListeningPoint.UDP, null)),
                    headers.createMaxForwardsHeader(70));
            invite.addHeader(contact(caller));
            Call call = new Call(callId.getCallId(), phone, caller, true);
            openMedia(call, video);
            invite.setContent(sdp(call, ""), sdpType());
            call.inviteCt = provider.getNewClientTransaction(invite);
            call.dialog = call.inviteCt.getDialog();
            calls.put(call.id, call);
            event("RING " + phone);
            call.inviteCt.sendRequest();
            return call.id;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Ends the current call with that user: BYE when answered, CANCEL or 603 before; false when none. */
    public boolean hangup(String phone) {
        Call current = null;
        for (Call c : calls.values()) {
            if (c.user.equals(phone) && !c.ended) {
                current = c;
            }
        }
        if (current == null) {
            return false;
        }
        Call call = current;
        synchronized (call) {
            try {
                if (call.answeredAt > 0) {
                    Request bye = call.dialog.createRequest(Request.BYE);
                    call.dialog.sendRequest(provider.getNewClientTransaction(bye));
                } else if (call.ringing) {
                    provider.getNewClientTransaction(call.inviteCt.createCancel()).sendRequest();
                } else {
                    call.inviteTx.sendResponse(messages.createResponse(Response.DECLINE, call.inviteTx.getRequest()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            event("HANGUP " + phone);
            if (call.ringing && call.answeredAt == 0) {
                call.ended = true; // ends on the answer to the CANCEL's INVITE (487, or 200 then BYE)
                timer.schedule(() -> end(call), 32, TimeUnit.SECONDS); // or when none comes
            } else {
                end(call);
            }
        }
        return true;
    }

    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    // ---- requests ----

    @Override
    public void processRequest(RequestEvent ev) {
        Request request = ev.getRequest();
        try {
            switch (request.getMethod()) {
                case Request.REGISTER:
                    register(ev);
                    break;
                case Request.INVITE:
                    invite(ev);
                    break;
                case Request.ACK:
                    if (calls.containsKey(callId(request))) {
                        event("ACK " + fromUser(request));
                    }
                    break;
                case Request.BYE:
                    bye(ev);
                    break;
                case Request.CANCEL:
                    cancel(ev);
                    break;
                case Request.MESSAGE:
                case Request.INFO:
                case Request.REFER:
                    inCall(ev);
                    break;
                case Request.OPTIONS:
                    reply(serverTx(ev), Response.OK);
                    break;
                default:
                    reply(serverTx(ev), Response.METHOD_NOT_ALLOWED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void register(RequestEvent ev) throws Exception {
        ServerTransaction tx = serverTx(ev);
        Request request = ev.getRequest();
        String user = ((SipURI) ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();
        String realm = ((SipURI) request.getRequestURI()).getHost();
        String password = backend.sipPassword(user);
        if (password == null) {
            reply(tx, Response.NOT_FOUND);
            event("REGISTER " + user + " 404");
            return;
        }
        AuthorizationHeader auth = (AuthorizationHeader) request.getHeader(AuthorizationHeader.NAME);
        if (auth == null || auth.getNonce() == null || !nonces.contains(auth.getNonce())) {
            String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
            nonces.add(nonce);
            WWWAuthenticateHeader challenge = headers.createWWWAuthenticateHeader("Digest");
            challenge.setRealm(realm);
            challenge.setNonce(nonce);
            challenge.setAlgorithm("MD5");
            challenge.setQop("auth");
            Response response = messages.createResponse(Response.UNAUTHORIZED, request);
            response.addHeader(challenge);
            tx.sendResponse(response);
            return;
        }
        if (!user.equals(auth.getUsername()) || !digest(auth, request.getMethod(), realm, password)) {
            reply(tx, Response.FORBIDDEN);
            event("REGISTER " + user + " 403");
            return;
        }
        ContactHeader contact = (ContactHeader) request.getHeader(ContactHeader.NAME);
        ExpiresHeader expiresHeader = request.getExpires();
        int expires = contact != null && contact.getExpires() >= 0 ? contact.getExpires()
                : expiresHeader != null ? expiresHeader.getExpires() : 3600;
        Response ok = messages.createResponse(Response.OK, request);
        if (contact == null) { // a query: answer the current binding
            Binding binding = binding(user);
            if (binding != null) {
                ContactHeader current = headers.createContactHeader(binding.contact);
                current.setExpires((int) ((binding.expiresAt - System.currentTimeMillis()) / 1000));
                ok.addHeader(current);
            }
            tx.sendResponse(ok);
            return;
        }
        if (contact.getAddress().isWildcard() || expires == 0) {
            bindings.remove(user);
            tx.sendResponse(ok);
            event("UNREGISTER " + user);
            return;
        }
        bindings.put(user, new Binding(contact.getAddress(), System.currentTimeMillis() + expires * 1000L, realm));
        ContactHeader bound = headers.createContactHeader(contact.getAddress());
        bound.setExpires(expires);
        ok.addHeader(bound);
        ok.addHeader(headers.createExpiresHeader(expires));
        tx.sendResponse(ok);
        event("REGISTER " + user + " 200");
    }

    /** Checks the digest response (RFC 2617, MD5, with or without qop=auth). */
    private static boolean digest(AuthorizationHeader auth, String method, String realm, String password) throws Exception {
        String uri = auth.getParameter("uri");
        if (uri == null && auth.getURI() != null) {
            uri = auth.getURI().toString();
        }
        String ha1 = SipUa.md5(auth.getUsername() + ":" + realm + ":" + password);
        String ha2 = SipUa.md5(method + ":" + uri);
        String qop = auth.getQop();
        String expected = qop == null || qop.isEmpty()
                ? SipUa.md5(ha1 + ":" + auth.getNonce() + ":" + ha2)
                : SipUa.md5(ha1 + ":" + auth.getNonce() + ":" + auth.getParameter("nc") + ":" + auth.getCNonce() + ":" + qop + ":" + ha2);
        return realm.equals(auth.getRealm()) && expected.equalsIgnoreCase(auth.getResponse());
    }

    private void invite(RequestEvent ev) throws Exception {
        ServerTransaction tx = serverTx(ev);
        if (tx == null) {
            return;
        }
        Request request = ev.getRequest();
        String offer = body(request);
        if (((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null) {
            reinvite(tx, offer);
            return;
        }
        String user = fromUser(request);
        String number = ((SipURI) request.getRequestURI()).getUser();
        if (!isRegistered(user)) {
            reply(tx, Response.FORBIDDEN);
            event("INVITE " + user + " " + number + " 403");
            return;
        }
        Call call = new Call(callId(request), user, number, false);
        call.inviteTx = tx;
        call.toTag = tag();
        Sdp remote = Sdp.parse(offer);
        boolean video = remote != null && remote.hasVideo();
        openMedia(call, video);
        calls.put(call.id, call);
        event("INVITE " + user + " " + number + (video ? " video" : " audio"));
        tx.sendResponse(messages.createResponse(Response.TRYING, request));
        Response ringing = messages.createResponse(Response.RINGING, request);
        ((ToHeader) ringing.getHeader(ToHeader.NAME)).setTag(call.toTag);
        ringing.addHeader(contact(number));
        tx.sendResponse(ringing);
        timer.schedule(() -> answer(call, offer), ANSWER_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private void answer(Call call, String offer) {
        synchronized (call) {
            if (call.ended) {
                return;
            }
            try {
                Request request = call.inviteTx.getRequest();
                Response ok = messages.createResponse(Response.OK, request);
                ((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(call.toTag);
                ok.addHeader(contact(call.number));
                ok.setContent(sdp(call, offer), sdpType());
                call.inviteTx.sendResponse(ok);
                call.dialog = call.inviteTx.getDialog();
                call.answeredAt = System.currentTimeMillis();
                event("ANSWERED " + call.user + " " + call.number);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** A re-INVITE in a call: hold (sendonly/inactive) or resume, same ports. */
    private void reinvite(ServerTransaction tx, String offer) throws Exception {
        Request request = tx.getRequest();
        Call call = calls.get(callId(request));
        Sdp remote = Sdp.parse(offer);
        if (call == null || remote == null) {
            reply(tx, call == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.NOT_ACCEPTABLE_HERE);
            return;
        }
        String direction = remote.media.isEmpty() ? "sendrecv" : remote.media.get(0).dir;
        Response ok = messages.createResponse(Response.OK, request);
        ok.addHeader(contact(call.number));
        call.sdpVersion++;
        ok.setContent(sdp(call, offer), sdpType());
        tx.sendResponse(ok);
        boolean hold = direction.equals("sendonly") || direction.equals("inactive");
        event((hold ? "HOLD " : "RESUME ") + call.user);
    }

    private void bye(RequestEvent ev) throws Exception {
        ServerTransaction tx = serverTx(ev);
        Call call = calls.get(callId(ev.getRequest()));
        reply(tx, call == null ? Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST : Response.OK);
        if (call != null) {
            event("BYE " + call.user);
            end(call);
        }
    }

    private void cancel(RequestEvent ev) throws Exception {
        ServerTransaction tx = serverTx(ev);
        Call call = calls.get(callId(ev.getRequest()));
        if (call == null || call.ringing) {
            reply(tx, Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
            return;
        }
        synchronized (call) {
            reply(tx, Response.OK);
            if (call.answeredAt == 0 && !call.ended) {
                Response terminated = messages.createResponse(Response.REQUEST_TERMINATED, call.inviteTx.getRequest());
                ((ToHeader) terminated.getHeader(ToHeader.NAME)).setTag(call.toTag);
                call.inviteTx.sendResponse(terminated);
                event("CANCEL " + call.user);
                end(call);
            }
        }
    }

    /** MESSAGE, INFO (DTMF) and REFER: from a user in a call or registered. */
    private void inCall(RequestEvent ev) throws Exception {
        ServerTransaction tx = serverTx(ev);
        if (tx == null) {
            return;
        }
        Request request = ev.getRequest();
        String user = fromUser(request);
        Call call = calls.get(callId(request));
        if (call == null && !isRegistered(user)) {
            reply(tx, Response.FORBIDDEN);
            return;
        }
        String body = body(request);
        switch (request.getMethod()) {
            case Request.MESSAGE:
                reply(tx, Response.OK);
                event("MESSAGE " + user + " " + ((SipURI) request.getRequestURI()).getUser() + " " + body);
                break;
            case Request.INFO: {
                reply(tx, Response.OK);
                String digit = body.trim();
                for (String line : body.split("\r?\n")) {
                    if (line.trim().toLowerCase().startsWith("signal=")) {
                        digit = line.trim().substring(7).trim();
                    }
                }
                event("DTMF " + user + " " + digit);
                break;
            }
            default: { // REFER
                ReferToHeader referTo = (ReferToHeader) request.getHeader(ReferToHeader.NAME);
                if (referTo == null) {
                    reply(tx, Response.BAD_REQUEST);
                    return;
                }
                reply(tx, Response.ACCEPTED);
                String target = referTo.getAddress().getURI() instanceof SipURI
                        ? ((SipURI) referTo.getAddress().getURI()).getUser() : referTo.getAddress().getURI().toString();
                event("REFER " + user + " " + target);
                notifyReferDone(ev.getDialog());
            }
        }
    }

    /** The refer subscription ends at once, with the transfer reported as done (sipfrag 200). */
    private void notifyReferDone(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            Request notify = dialog.createRequest(Request.NOTIFY);
            notify.addHeader(headers.createEventHeader("refer"));
            SubscriptionStateHeader state = headers.createSubscriptionStateHeader(SubscriptionStateHeader.TERMINATED);
            state.setReasonCode("noresource");
            notify.addHeader(state);
            notify.setContent("SIP/2.0 200 OK\r\n", headers.createContentTypeHeader("message", "sipfrag"));
            dialog.sendRequest(provider.getNewClientTransaction(notify));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- responses to our requests ----

    @Override
    public void processResponse(ResponseEvent ev) {
        Response response = ev.getResponse();
        CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
        Call call = calls.get(callId(response));
        if (call == null || !call.ringing || !Request.INVITE.equals(cseq.getMethod()) || ev.getClientTransaction() == null) {
            return;
        }
        int code = response.getStatusCode();
        try {
            synchronized (call) {
                if (code >= 200 && code < 300) {
                    Dialog dialog = ev.getDialog();
                    dialog.sendAck(dialog.createAck(cseq.getSeqNumber()));
                    call.dialog = dialog;
                    if (call.ended) { // hung up while the answer was on its way
                        dialog.sendRequest(provider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
                        end(call);
                        return;
                    }
                    call.answeredAt = System.currentTimeMillis();
                    event("RING-ANSWERED " + call.user);
                } else if (code >= 300) {
                    if (!call.ended) {
                        event("RING-DECLINED " + call.user + " " + code);
                    }
                    end(call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent ev) {
        if (ev.isServerTransaction()) {
            return;
        }
        Call call = calls.get(callId(ev.getClientTransaction().getRequest()));
        if (call != null && call.ringing && call.answeredAt == 0
                && Request.INVITE.equals(ev.getClientTransaction().getRequest().getMethod())) {
            if (!call.ended) {
                event("RING-DECLINED " + call.user + " 408");
            }
            end(call);
        }
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent ev) {
        Call call = calls.get(ev.getDialog().getCallId().getCallId());
        if (call != null && call.answeredAt > 0) {
            end(call);
        }
    }

    @Override
    public void processIOException(IOExceptionEvent ev) {
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent ev) {
    }

    // ---- helpers ----

    /** Ends a call once: frees its ports and, when it was answered, adds the user's call record. */
    private void end(Call call) {
        synchronized (call) {
            call.ended = true;
            if (!calls.remove(call.id, call)) {
                return;
            }
            closeMedia(call);
            if (call.answeredAt > 0) {
                backend.addCallRecord(call.user, call.answeredAt, (System.currentTimeMillis() - call.answeredAt) / 1000);
            }
        }
    }

    /** Our SDP in a call: the answer to the user's offer, or our own offer when there is none. */
    private String sdp(Call call, String offer) {
        int videoPort = call.video == null ? 0 : call.video.getLocalPort();
        Sdp remote = Sdp.parse(offer);
        Sdp sdp;
        if (remote != null) {
            sdp = Sdp.answer(remote, host, call.audio.getLocalPort(), videoPort, false);
        } else {
            sdp = new Sdp();
            sdp.addr = host;
            sdp.media.add(Sdp.audioOffer(call.audio.getLocalPort()));
            if (videoPort != 0) {
                sdp.media.add(Sdp.videoOffer(videoPort));
            }
        }
        sdp.sessId = call.sdpId;
        sdp.version = call.sdpVersion;
        return sdp.toString();
    }

    private void openMedia(Call call, boolean video) throws Exception {
        InetAddress local = InetAddress.getByName(host);
        call.audio = new DatagramSocket(0, local);
        call.video = video ? new DatagramSocket(0, local) : null;
    }

    private static void closeMedia(Call call) {
        if (call.audio != null) {
            call.audio.close();
        }
        if (call.video != null) {
            call.video.close();
        }
    }

    private Binding binding(String phone) {
        Binding binding = phone == null ? null : bindings.get(phone);
        if (binding != null && binding.expiresAt <= System.currentTimeMillis()) {
            bindings.remove(phone, binding);
            return null;
        }
        return binding;
    }

    private void event(String event) {
        System.out.println("[SIP] " + event);
        synchronized (events) {
            events.add(event);
        }
    }

    private ServerTransaction serverTx(RequestEvent ev) throws Exception {
        if (ev.getServerTransaction() != null) {
            return ev.getServerTransaction();
        }
        try {
            return provider.getNewServerTransaction(ev.getRequest());
        } catch (TransactionAlreadyExistsException e) {
            return null; // a retransmission the stack already answers
        }
    }

    private void reply(ServerTransaction tx, int code) throws Exception {
        if (tx != null) {
            tx.sendResponse(messages.createResponse(code, tx.getRequest()));
        }
    }

    private ContactHeader contact(String user) throws Exception {
        SipURI uri = addresses.createSipURI(user, host);
        uri.setPort(port);
        return headers.createContactHeader(addresses.createAddress(uri));
    }

    private ContentTypeHeader sdpType() throws Exception {
        return headers.createContentTypeHeader("application", "sdp");
    }

    private String tag() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String callId(javax.sip.message.Message message) {
        return ((CallIdHeader) message.getHeader(CallIdHeader.NAME)).getCallId();
    }

    private static String fromUser(Request request) {
        Address from = ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress();
        return from.getURI() instanceof SipURI ? ((SipURI) from.getURI()).getUser() : from.getURI().toString();
    }

    private static String body(Request request) {
        byte[] raw = request.getRawContent();
        return raw == null ? "" : new String(raw, StandardCharsets.UTF_8);
    }
}
