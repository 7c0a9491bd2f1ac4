/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): a SIP account. It registers with the registrar of its config (digest credentials,
 * the config's timeout as the expiry asked for, refreshed before it runs out) and reports every
 * result with the server's code, expiry and reason through onRegState; setRegistration(false)
 * unregisters. Incoming calls and messages for its user reach onIncomingCall and
 * onInstantMessage. The first account created is the default one until setDefault.
 */
package org.pjsip.pjsua2;

import java.util.ListIterator;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sip.ClientTransaction;
import javax.sip.address.Address;
import javax.sip.address.SipURI;
import javax.sip.address.URI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

public class Account {
    private SipUa ua;
    private int id = pjsua2Constants.INVALID_ID;
    private AccountConfig config;
    private String configKey;

    // Registration state, guarded by this. A new registration request starts a new generation;
    // answers to an older one are dropped.
    private int regGeneration;
    private boolean regPending;
    private boolean registered;
    private String regCallId;
    private String regTag;
    private long regCseq;
    private ScheduledFuture<?> refresh;

    public void create(AccountConfig cfg) throws Exception {
        ua = SipUa.get();
        synchronized (this) {
            config = cfg;
            configKey = key(cfg);
        }
        id = ua.addAccount(this);
        if (!cfg.getRegConfig().getRegistrarUri().isEmpty()) {
            register(true);
        }
    }

    /**
     * Takes the new config; when its identity, registrar, credentials or timeout differ, the old
     * registration is removed (quietly) and the account registers anew.
     */
    public void modify(AccountConfig cfg) throws Exception {
        check();
        AccountConfig old;
        boolean wasRegistered;
        synchronized (this) {
            if (key(cfg).equals(configKey)) {
                config = cfg;
                return;
            }
            old = config;
            wasRegistered = registered;
            config = cfg;
            configKey = key(cfg);
            registered = false;
            regPending = false;
            regGeneration++;
            regCallId = null;
            cancelRefresh();
        }
        if (wasRegistered) {
            sendRegister(old, false, -1);
        }
        if (!cfg.getRegConfig().getRegistrarUri().isEmpty()) {
            register(true);
        }
    }

    /**
     * Registers (renew) or unregisters; refused while a registration request is still pending,
     * as pjsua does (PJSIP_EBUSY).
     */
    protected void setRegistration(boolean renew) throws Exception {
        // The pjsua2 Java class declares setRegistration public, but this stub makes it protected,
        // so only subclasses and this package can call it.
        check();
        synchronized (this) {
            if (regPending) {
                throw new Exception("PJSIP_EBUSY: a registration request of " + config.getIdUri() + " is pending");
            }
        }
        register(renew);
    }

    public boolean isDefault() {
        return ua != null && ua.defaultAccountId == id;
    }

    public void setDefault() throws Exception {
        check();
        ua.defaultAccountId = id;
    }

    public int getId() {
        return id;
    }

    public void sendInstantMessage(SendInstantMessageParam prm) throws Exception {
        check();
        AccountConfig cfg = config();
        Address to = ua.addresses.createAddress(prm.getUrl());
        String localAddr = ua.localAddressFor(to.getURI());
        Request request = ua.request(Request.MESSAGE, to.getURI(), cfg.getIdUri(), to, null, 1, ua.tag(), localAddr);
        String[] type = prm.getContentType() == null ? new String[]{"text", "plain"} : prm.getContentType().split("/");
        ua.setBody(request, type[0], type.length > 1 ? type[1] : "plain", prm.getMessagebody());
        ua.send(request, SipUa.ignoring(cfg));
    }

    protected void onRegState(OnRegStateParam prm) {
    }

    protected void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    // ---- for the user agent core ----

    synchronized AccountConfig config() {
        return config;
    }

    synchronized boolean isRegistered() {
        return registered;
    }

    String user() {
        return userOf(config());
    }

    static String userOf(AccountConfig cfg) {
        String uri = cfg.getIdUri();
        int colon = uri.indexOf(':');
        int at = uri.indexOf('@');
        return at > colon ? uri.substring(colon + 1, at) : "";
    }

    private static String key(AccountConfig cfg) {
        StringBuilder b = new StringBuilder(cfg.getIdUri()).append('|').append(cfg.getRegConfig().getRegistrarUri())
                .append('|').append(cfg.getRegConfig().getTimeoutSec());
        for (AuthCredInfo cred : cfg.getSipConfig().getAuthCreds()) {
            b.append('|').append(cred.getRealm()).append(':').append(cred.getUsername()).append(':').append(cred.getData());
        }
        return b.toString();
    }

    private void check() throws Exception {
        if (ua == null) {
            throw new Exception("account not created");
        }
    }

    private void cancelRefresh() {
        if (refresh != null) {
            refresh.cancel(false);
            refresh = null;
        }
    }

    private void register(boolean renew) throws Exception {
        AccountConfig cfg;
        int generation;
        synchronized (this) {
            cfg = config;
            generation = ++regGeneration;
            regPending = true;
            cancelRefresh();
        }
        try {
            sendRegister(cfg, renew, generation);
        } catch (Exception e) {
            synchronized (this) {
                regPending = false;
            }
            throw e;
        }
    }

    private void sendRegister(AccountConfig cfg, boolean renew, int generation) throws Exception {
        URI registrar = ua.addresses.createURI(cfg.getRegConfig().getRegistrarUri());
        String localAddr = ua.localAddressFor(registrar);
        Address aor = ua.addresses.createAddress(cfg.getIdUri());
        long expires = renew ? cfg.getRegConfig().getTimeoutSec() : 0;
        Request request;
        synchronized (this) {
            if (regTag == null) {
                regTag = ua.tag();
            }
            request = ua.request(Request.REGISTER, registrar, cfg.getIdUri(), aor, regCallId, ++regCseq, regTag, localAddr);
            if (regCallId == null) {
                // One Call-ID for every registration of this identity, with rising CSeq.
                regCallId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
            }
        }
        request.addHeader(ua.contact(userOf(cfg), localAddr));
        request.addHeader(ua.headers.createExpiresHeader((int) expires));
        ua.send(request, new SipUa.Handler() {
            AccountConfig credentials() {
                return cfg;
            }

            void onResponse(Response response) {
                int code = response.getStatusCode();
                if (code >= 200) {
                    long granted = code / 100 == 2 ? granted(response, expires) : 0;
                    registrationResult(generation, code, response.getReasonPhrase(), granted);
                }
            }

            void onTimeout() {
                registrationResult(generation, Response.REQUEST_TIMEOUT, "Request Timeout", 0);
            }

            void retried(ClientTransaction tx) {
                long cseq = ((CSeqHeader) tx.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
                synchronized (Account.this) {
                    regCseq = Math.max(regCseq, cseq);
                }
            }
        });
    }

    /** The expiry the registrar granted our contact (its expires parameter, else Expires). */
    private long granted(Response response, long asked) {
        if (asked == 0) {
            return 0;
        }
        ListIterator<?> contacts = response.getHeaders(ContactHeader.NAME);
        while (contacts != null && contacts.hasNext()) {
            ContactHeader contact = (ContactHeader) contacts.next();
            if (contact.getAddress().getURI() instanceof SipURI) {
                SipURI uri = (SipURI) contact.getAddress().getURI();
                if (uri.getPort() == ua.port && user().equals(uri.getUser()) && contact.getExpires() >= 0) {
                    return contact.getExpires();
                }
            }
        }
        ExpiresHeader header = response.getExpires();
        return header != null ? header.getExpires() : asked;
    }

    private void registrationResult(int generation, int code, String reason, long expires) {
        synchronized (this) {
            if (generation != regGeneration) {
                return;
            }
            regPending = false;
            registered = expires > 0;
            if (registered) {
                // Refreshed 5 s before it runs out, as pjsua does.
                refresh = ua.timer.schedule(() -> {
                    try {
                        register(true);
                    } catch (Exception e) {
                        ua.log(1, "registration refresh failed: " + e);
                    }
                }, Math.max(1, expires - 5), TimeUnit.SECONDS);
            }
        }
        try {
            onRegState(new OnRegStateParam(code, reason, expires));
        } catch (Throwable t) {
            ua.log(1, "onRegState failed: " + t);
        }
    }

    /** On library shutdown: a registered account unregisters, without reporting. */
    void shutdown() {
        AccountConfig cfg;
        synchronized (this) {
            cfg = config;
            cancelRefresh();
            if (!registered) {
                return;
            }
            registered = false;
            regGeneration++;
        }
        try {
            sendRegister(cfg, false, -1);
        } catch (Exception e) {
            ua.log(2, "unregister on shutdown failed: " + e);
        }
    }
}
