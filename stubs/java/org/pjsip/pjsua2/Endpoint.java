/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): the library's endpoint and its life cycle. transportCreate starts the JAIN-SIP stack
 * with its UDP listening point; libDestroy unregisters the accounts, ends the calls and stops it.
 * The sound device manager is a plain stand-in (devices).
 */
package org.pjsip.pjsua2;

public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();
    private final ThreadLocal<Boolean> threadRegistered = new ThreadLocal<>();
    private EpConfig config;
    private boolean created;
    private SipUa ua;

    public void libCreate() throws Exception {
        if (created) {
            throw new Exception("PJ_EEXISTS: library already created");
        }
        created = true;
    }

    public void libInit(EpConfig prmEpConfig) throws Exception {
        if (!created) {
            throw new Exception("PJ_EINVALIDOP: libCreate first");
        }
        config = prmEpConfig;
    }

    public int transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
        if (config == null) {
            throw new Exception("PJ_EINVALIDOP: libInit first");
        }
        if (type != pjsip_transport_type_e.PJSIP_TRANSPORT_UDP || ua != null) {
            throw new Exception("PJ_ENOTSUP: one UDP transport only");
        }
        ua = SipUa.start(config, (int) cfg.getPort());
        return 0;
    }

    public void libStart() throws Exception {
        if (config == null) {
            throw new Exception("PJ_EINVALIDOP: libInit first");
        }
    }

    public void libDestroy() throws Exception {
        if (ua != null) {
            ua.shutdown();
            ua = null;
        }
        config = null;
        created = false;
    }

    public void delete() {
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public boolean libIsThreadRegistered() {
        return Boolean.TRUE.equals(threadRegistered.get());
    }

    public void libRegisterThread(String name) throws Exception {
        threadRegistered.set(Boolean.TRUE);
    }
}
