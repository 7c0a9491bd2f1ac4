/*
 * Stands in for the pjsua2 SWIG Java API of the modified pjsip build (signalling handed to
 * JAIN-SIP): an SDP offer received in a re-INVITE, answered with the status code.
 */
package org.pjsip.pjsua2;

public class OnCallRxOfferParam {
    private final SdpSession offer;
    private pjsip_status_code statusCode = pjsip_status_code.PJSIP_SC_OK;

    OnCallRxOfferParam(SdpSession offer) {
        this.offer = offer;
    }

    public SdpSession getOffer() {
        return offer;
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }
}
