/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): the user agent core behind Endpoint, Account and Call. One JAIN-SIP stack with a UDP
 * listening point sends the requests (answering digest challenges with the account's credentials,
 * RFC 2617 MD5 with or without qop=auth) and hands responses, timeouts and incoming requests to the
 * account or call they belong to. JAIN-SIP delivers its events on one thread, so they reach the
 * application in order. Only javax.sip interfaces are used: a host may load JAIN-SIP's own
 * classes (gov.nist) with another class loader than this code. The back-end stand-in's SIP server
 * checks digests with its md5.
 */
package org.pjsip.pjsua2;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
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
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

public final class SipUa implements SipListener {

    /** What a client transaction reports back to: an account or a call. */
    abstract static class Handler {
        private boolean challenged;

        /** The account configuration whose credentials answer a challenge (null: none). */
        abstract AccountConfig credentials();

        /** Final and provisional responses (a challenge is answered before this is reached). */
        abstract void onResponse(Response response);

        /** Timeout or transport error: no answer will come. */
        void onTimeout() {
        }

        /** The request was sent again with credentials, in this new transaction. */
        void retried(ClientTransaction tx) {
        }
    }

    private static volatile SipUa current;
    private static int stackCount;

    final AddressFactory addresses;
    final HeaderFactory headers;
    final MessageFactory messages;
    final ScheduledExecutorService timer;
    final int port;
    private final SipStack stack;
    private final SipProvider provider;
    private final EpConfig config;
    private final Random random = new Random();
    private final List<Account> accounts = new CopyOnWriteArrayList<>();
    private final Map<Integer, CallSession> callsById = new ConcurrentHashMap<>();
    private final Map<String, CallSession> callsBySipId = new ConcurrentHashMap<>();
    private int nextAccountId;
    private int nextCallId;
    volatile int defaultAccountId = pjsua2Constants.INVALID_ID;

    private SipUa(EpConfig config, int wantedPort) throws Exception {
        this.config = config;
        SipFactory factory = SipFactory.getInstance();
        factory.setPathName("gov.nist");
        Properties p = new Properties();
        synchronized (SipUa.class) {
            p.setProperty("javax.sip.STACK_NAME", "pjsua2-" + (++stackCount));
        }
        p.setProperty("gov.nist.javax.sip.STACK_LOGGER", "org.pjsip.pjsua2.SipStackLog");
        p.setProperty("gov.nist.javax.sip.SERVER_LOGGER", "org.pjsip.pjsua2.SipStackLog");
        p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
        stack = factory.createSipStack(p);
        addresses = factory.createAddressFactory();
        headers = factory.createHeaderFactory();
        messages = factory.createMessageFactory();
        port = wantedPort != 0 ? wantedPort : freePort();
        // Bound to every local address: the address a request goes out from is the one that routes
        // to its destination, and that one goes into Via, Contact and SDP.
        ListeningPoint lp = stack.createListeningPoint("0.0.0.0", port, ListeningPoint.UDP);
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
        stack.start();
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pjsua2-timer");
            t.setDaemon(true);
            return t;
        });
    }

    static SipUa start(EpConfig config, int port) throws Exception {
        SipUa ua = new SipUa(config, port);
        current = ua;
        return ua;
    }

    static SipUa current() {
        return current;
    }

    static SipUa get() throws Exception {
        SipUa ua = current;
        if (ua == null) {
            throw new Exception("pjsua2: no SIP transport (libInit / transportCreate not done)");
        }
        return ua;
    }

    private static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A line at or below the configured level goes to the app's LogWriter, which reads nothing of it. */
    void log(int level, String msg) {
        LogWriter writer = config.getLogConfig().getWriter();
        if (writer != null && level <= config.getLogConfig().getLevel()) {
            // The entry is built empty, so the level and the text of msg reach no one; in pjsua2
            // the LogWriter is given a LogEntry that carries the level, the message and the
            // thread.
            writer.write(new LogEntry());
        }
    }

    String userAgent() {
        return config.getUaConfig().getUserAgent();
    }

    // ---- accounts and calls ----

    synchronized int addAccount(Account account) {
        accounts.add(account);
        int id = nextAccountId++;
        if (defaultAccountId == pjsua2Constants.INVALID_ID) {
            defaultAccountId = id;
        }
        return id;
    }

    synchronized int newCallId() {
        return nextCallId++;
    }

    void addCall(CallSession s) {
        callsById.put(s.id, s);
        callsBySipId.put(s.sipCallId, s);
    }

    void removeCall(CallSession s) {
        callsById.remove(s.id);
        callsBySipId.remove(s.sipCallId);
    }

    CallSession call(int id) {
        return callsById.get(id);
    }

    // ---- building and sending requests ----

    String tag() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    /** The local address that routes to the host (the loopback address for a local server). */
    String localAddressFor(String host, int port) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            s.connect(InetAddress.getByName(host), port > 0 ? port : ListeningPoint.PORT_5060);
            InetAddress local = s.getLocalAddress();
            if (local == null || local.isAnyLocalAddress()) {
                return InetAddress.getLoopbackAddress().getHostAddress();
            }
            return local.getHostAddress();
        }
    }

    String localAddressFor(URI uri) throws Exception {
        SipURI sip = (SipURI) uri;
        return localAddressFor(sip.getHost(), sip.getPort());
    }

    ViaHeader via(String localAddr) throws Exception {
        ViaHeader via = headers.createViaHeader(localAddr, port, ListeningPoint.UDP, null);
        via.setRPort();
        return via;
    }

    /** Puts this agent's own Via (its address towards the destination) on top of a request. */
    void setVia(Request request, String localAddr) throws Exception {
        request.removeHeader(ViaHeader.NAME);
        request.addHeader(via(localAddr));
    }

    ContactHeader contact(String user, String localAddr) throws Exception {
        SipURI uri = addresses.createSipURI(user, localAddr);
        uri.setPort(port);
        return headers.createContactHeader(addresses.createAddress(uri));
    }

    /** A request outside a dialog, from an account's ID URI to the given address. */
    Request request(String method, URI requestUri, String fromUri, Address to, String callId, long cseq,
                    String fromTag, String localAddr) throws Exception {
        Address from = addresses.createAddress(fromUri);
        CallIdHeader callIdHeader = callId == null ? provider.getNewCallId() : headers.createCallIdHeader(callId);
        List<ViaHeader> vias = new ArrayList<>(Collections.singletonList(via(localAddr)));
        Request request = messages.createRequest(requestUri, method, callIdHeader,
                headers.createCSeqHeader(cseq, method), headers.createFromHeader(from, fromTag),
                headers.createToHeader(to, null), vias, headers.createMaxForwardsHeader(70));
        request.addHeader(headers.createHeader("User-Agent", userAgent()));
        return request;
    }

    /** A request in a dialog (BYE, re-INVITE, INFO, REFER). */
    Request request(Dialog dialog, String method, String localAddr) throws Exception {
        Request request = dialog.createRequest(method);
        setVia(request, localAddr);
        request.addHeader(headers.createHeader("User-Agent", userAgent()));
        return request;
    }

    void setBody(Message message, String type, String subType, String body) throws Exception {
        ContentTypeHeader contentType = headers.createContentTypeHeader(type, subType);
        message.setContent(body, contentType);
    }

    static String body(Message message) {
        byte[] raw = message.getRawContent();
        return raw == null ? null : new String(raw, java.nio.charset.StandardCharsets.UTF_8);
    }

    ClientTransaction transaction(Request request, Handler handler) throws Exception {
        ClientTransaction tx = provider.getNewClientTransaction(request);
        tx.setApplicationData(handler);
        return tx;
    }

    ClientTransaction send(Request request, Handler handler) throws Exception {
        ClientTransaction tx = transaction(request, handler);
        tx.sendRequest();
        return tx;
    }

    ClientTransaction send(Dialog dialog, Request request, Handler handler) throws Exception {
        ClientTransaction tx = transaction(request, handler);
        dialog.sendRequest(tx);
        return tx;
    }

    /** A handler for requests whose answer changes nothing (CANCEL, INFO, REFER, MESSAGE). */
    static Handler ignoring(AccountConfig credentials) {
        return new Handler() {
            AccountConfig credentials() {
                return credentials;
            }

            void onResponse(Response response) {
            }
        };
    }

    void cancel(ClientTransaction inviteTx) throws Exception {
        send(inviteTx.createCancel(), ignoring(null));
    }

    void sendAck(Dialog dialog, Response response, String localAddr) throws Exception {
        Request ack = dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
        setVia(ack, localAddr);
        dialog.sendAck(ack);
    }

    Response response(int code, Request request, String toTag) throws Exception {
        Response response = messages.createResponse(code, request);
        if (toTag != null) {
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            if (to.getTag() == null) {
                to.setTag(toTag);
            }
        }
        return response;
    }

    private void respond(ServerTransaction st, Request request, int code) {
        try {
            st.sendResponse(response(code, request, tag()));
        } catch (Exception e) {
            log(1, "cannot answer " + request.getMethod() + ": " + e);
        }
    }

    // ---- digest authentication ----

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The request again with credentials for each challenge of a 401 / 407 whose realm the account
     * has credentials for, a higher CSeq and a new branch; null when it has none.
     */
    private Request authorize(Request original, Response challenge, AccountConfig cfg) throws Exception {
        Request request = (Request) original.clone();
        boolean proxy = challenge.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED;
        request.removeHeader(proxy ? "Proxy-Authorization" : AuthorizationHeader.NAME);
        boolean answered = false;
        ListIterator<?> challenges = challenge.getHeaders(proxy ? "Proxy-Authenticate" : WWWAuthenticateHeader.NAME);
        while (challenges != null && challenges.hasNext()) {
            WWWAuthenticateHeader c = (WWWAuthenticateHeader) challenges.next();
            for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds()) {
                if (!"*".equals(cred.getRealm()) && !cred.getRealm().equals(c.getRealm())) {
                    continue;
                }
                AuthorizationHeader a = proxy ? headers.createProxyAuthorizationHeader("Digest")
                        : headers.createAuthorizationHeader("Digest");
                a.setUsername(cred.getUsername());
                a.setRealm(c.getRealm());
                a.setNonce(c.getNonce());
                a.setURI(request.getRequestURI());
                a.setAlgorithm("MD5");
                if (c.getOpaque() != null) {
                    a.setOpaque(c.getOpaque());
                }
                String ha1 = md5(cred.getUsername() + ":" + c.getRealm() + ":" + cred.getData());
                String ha2 = md5(request.getMethod() + ":" + request.getRequestURI());
                if (c.getQop() != null && c.getQop().contains("auth")) {
                    String cnonce = tag();
                    a.setQop("auth");
                    a.setCNonce(cnonce);
                    a.setNonceCount(1);
                    a.setResponse(md5(ha1 + ":" + c.getNonce() + ":" + a.getParameter("nc") + ":" + cnonce + ":auth:" + ha2));
                } else {
                    a.setResponse(md5(ha1 + ":" + c.getNonce() + ":" + ha2));
                }
                request.addHeader(a);
                answered = true;
                break;
            }
        }
        if (!answered) {
            return null;
        }
        CSeqHeader cseq = (CSeqHeader) request.getHeader(CSeqHeader.NAME);
        cseq.setSeqNumber(cseq.getSeqNumber() + 1);
        ((ViaHeader) request.getHeader(ViaHeader.NAME)).removeParameter("branch");
        return request;
    }

    // ---- SipListener ----

    @Override
    public void processResponse(ResponseEvent event) {
        ClientTransaction tx = event.getClientTransaction();
        Handler handler = tx == null ? null : (Handler) tx.getApplicationData();
        if (handler == null) {
            // A retransmitted 2xx after its transaction ended: the dialog layer sends the ACK again.
            return;
        }
        Response response = event.getResponse();
        int code = response.getStatusCode();
        Request request = tx.getRequest();
        // A challenge is answered once; a second one means the credentials were refused, and goes
        // to the handler as the final answer.
        if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED)
                && handler.credentials() != null && !handler.challenged) {
            handler.challenged = true;
            try {
                Request retryRequest = authorize(request, response, handler.credentials());
                if (retryRequest != null) {
                    Dialog dialog = tx.getDialog();
                    ClientTransaction retry = transaction(retryRequest, handler);
                    handler.retried(retry);
                    if (dialog != null && dialog.getState() == DialogState.CONFIRMED) {
                        dialog.sendRequest(retry);
                    } else {
                        retry.sendRequest();
                    }
                    return;
                }
            } catch (Exception e) {
                log(1, "cannot answer the challenge: " + e);
            }
        }
        try {
            handler.onResponse(response);
        } catch (Throwable t) {
            log(1, "error on " + code + " to " + request.getMethod() + ": " + t);
            t.printStackTrace();
        }
    }

    @Override
    public void processTimeout(TimeoutEvent event) {
        if (event.isServerTransaction()) {
            return;
        }
        Handler handler = (Handler) event.getClientTransaction().getApplicationData();
        if (handler != null) {
            try {
                handler.onTimeout();
            } catch (Throwable t) {
                log(1, "error on timeout: " + t);
            }
        }
    }

    @Override
    public void processRequest(RequestEvent event) {
        Request request = event.getRequest();
        String method = request.getMethod();
        String sipCallId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        CallSession session = callsBySipId.get(sipCallId);
        try {
            if (Request.ACK.equals(method)) {
                if (session != null) {
                    session.onAck();
                }
                return;
            }
            ServerTransaction st = event.getServerTransaction();
            if (st == null) {
                st = provider.getNewServerTransaction(request);
            }
            if (Request.INVITE.equals(method)) {
                if (session != null) {
                    session.onReinvite(st, request);
                } else {
                    incomingCall(st, request);
                }
            } else if (Request.BYE.equals(method)) {
                respond(st, request, session != null ? Response.OK : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
                if (session != null) {
                    session.onRemoteBye();
                }
            } else if (Request.CANCEL.equals(method)) {
                respond(st, request, session != null ? Response.OK : Response.CALL_OR_TRANSACTION_DOES_NOT_EXIST);
                if (session != null) {
                    session.onRemoteCancel();
                }
            } else if (Request.MESSAGE.equals(method)) {
                respond(st, request, Response.OK);
                Account account = accountFor(request);
                if (account != null) {
                    ContentTypeHeader type = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
                    account.onInstantMessage(new OnInstantMessageParam(
                            ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI().toString(),
                            ((ToHeader) request.getHeader(ToHeader.NAME)).getAddress().getURI().toString(),
                            body(request),
                            type == null ? "text/plain" : type.getContentType() + "/" + type.getContentSubType()));
                }
            } else if (Request.OPTIONS.equals(method) || Request.INFO.equals(method) || Request.NOTIFY.equals(method)) {
                respond(st, request, Response.OK);
            } else {
                respond(st, request, Response.METHOD_NOT_ALLOWED);
            }
        } catch (TransactionAlreadyExistsException retransmission) {
            // The stack answers retransmissions from the transaction itself.
        } catch (Throwable t) {
            log(1, "error on incoming " + method + ": " + t);
            t.printStackTrace();
        }
    }

    /**
     * The account a request is for: one whose user is the request URI's user (a registered one
     * first), else the default account.
     */
    Account accountFor(Request request) {
        String user = request.getRequestURI() instanceof SipURI ? ((SipURI) request.getRequestURI()).getUser() : null;
        Account match = null;
        for (Account account : accounts) {
            if (user != null && user.equals(account.user())) {
                if (account.isRegistered()) {
                    return account;
                }
                if (match == null) {
                    match = account;
                }
            }
        }
        if (match != null) {
            return match;
        }
        for (Account account : accounts) {
            if (account.getId() == defaultAccountId) {
                return account;
            }
        }
        return null;
    }

    private void incomingCall(ServerTransaction st, Request invite) throws Exception {
        Account account = accountFor(invite);
        if (account == null) {
            respond(st, invite, Response.NOT_FOUND);
            return;
        }
        CallSession session = CallSession.incoming(this, account, newCallId(), st, invite);
        addCall(session);
        session.ringing(account);
    }

    @Override
    public void processIOException(IOExceptionEvent event) {
        log(2, "transport error towards " + event.getHost() + ":" + event.getPort());
    }

    @Override
    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    @Override
    public void processDialogTerminated(DialogTerminatedEvent event) {
    }

    // ---- life cycle ----

    /** Unregisters the accounts, ends the calls and stops the stack. */
    void shutdown() {
        for (CallSession session : new ArrayList<>(callsById.values())) {
            session.endQuietly();
        }
        for (Account account : accounts) {
            account.shutdown();
        }
        try {
            // Lets the last requests leave before the socket closes.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        timer.shutdownNow();
        stack.stop();
        if (current == this) {
            current = null;
        }
    }
}
